package org.dravavex.server.network.inventory;

import lombok.experimental.UtilityClass;

/**
 * The ids a client gives its item stack requests: it counts them down from -1 by two, so they are
 * negative and odd.
 */
@UtilityClass
public class NetIds {

    public boolean isValid(int requestId) {
        return requestId < 0 && (requestId & 1) != 0;
    }
}

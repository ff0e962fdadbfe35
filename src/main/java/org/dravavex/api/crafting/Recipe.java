package org.dravavex.api.crafting;

import org.dravavex.api.util.Identifier;

/**
 * A recipe of the server, known by its id.
 */
public interface Recipe {

    Identifier getId();
}

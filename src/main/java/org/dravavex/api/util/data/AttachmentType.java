/*
 * Four values: standing, hanging, side or multiple, declared in that order.
 */
package org.dravavex.api.util.data;

public enum AttachmentType {
    STANDING,
    HANGING,
    SIDE,
    MULTIPLE
}

/*
 * Only joins the facing, half and open views and adds nothing of its own.
 */
package org.dravavex.api.block.data;

public interface TrapDoor extends Directional, Bisected, Openable {
}

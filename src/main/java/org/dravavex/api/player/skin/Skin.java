package org.dravavex.api.player.skin;

/**
 * A player's skin: its id and its image, RGBA bytes of the width and height given.
 */
public record Skin(String skinId, int width, int height, byte[] data) {
}

/*
 * Encodes player attributes for the network, always with a minimum of 0 and with the value clamped
 * to each attribute's maximum.
 */
package org.dravavex.server.network;

import lombok.RequiredArgsConstructor;

import org.dravavex.protocol.bedrock.data.AttributeData;

@RequiredArgsConstructor
public enum NetworkEntityAttribute {
    ABSORPTION("minecraft:absorption", Float.MAX_VALUE, 0f),
    SATURATION("minecraft:player.saturation", 20, 5f),
    EXHAUSTION("minecraft:player.exhaustion", 5f, 0.41f),
    MOVEMENT_SPEED("minecraft:movement", Float.MAX_VALUE, 0.1f),
    HUNGER("minecraft:player.hunger", 20, 20f),
    EXPERIENCE_LEVEL("minecraft:player.level", 24791, 0),
    EXPERIENCE("minecraft:player.experience", 1, 0);

    private final String identifier;
    private final float maximum;
    private final float defaultValue;

    public AttributeData encode(float value) {
        return encode(this.identifier, this.maximum, value, this.defaultValue);
    }

    public static AttributeData encodeHealth(float value, int defaultMaximum) {
        return encode("minecraft:health", defaultMaximum, value, defaultMaximum);
    }

    private static AttributeData encode(String identifier, float maximum, float value, float defaultValue) {
        // NaN becomes 0, and other values are clamped to 0..maximum, so HUNGER.encode(25) sends 20
        // and encode(-3) sends 0. Math.clamp throws when maximum is negative, which encodeHealth
        // can pass through from defaultMaximum.
        float sanitizedValue = Float.isNaN(value) ? 0f : Math.clamp(value, 0f, maximum);
        return new AttributeData(identifier, 0f, maximum, sanitizedValue, defaultValue);
    }
}

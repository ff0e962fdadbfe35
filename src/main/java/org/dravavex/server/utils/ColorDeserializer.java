/*
 * Turns a JSON string into an AWT colour: six hex digits of red, green and blue, optionally
 * followed by two of alpha, with full opacity when the alpha is absent.
 */
package org.dravavex.server.utils;

import java.awt.Color;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads a colour written {@code "#RRGGBB"} or, with alpha, {@code "#RRGGBBAA"}.
 */
public class ColorDeserializer extends StdDeserializer<Color> {

    public ColorDeserializer() {
        super(Color.class);
    }

    @Override
    public Color deserialize(JsonParser p, DeserializationContext ctxt) {
        String text = p.getValueAsString();
        // && binds tighter than ||, so the input is refused if it is null, if its length is
        // neither 7 nor 9, or if it does not start with '#'.
        if (text == null || text.length() != 7 && text.length() != 9 || text.charAt(0) != '#') {
            // Hands the bad value to Jackson's problem handling, which reports the error unless a
            // registered handler supplies a colour.
            return (Color) ctxt.handleWeirdStringValue(Color.class, text, "Expected #RRGGBB or #RRGGBBAA");
        }
        // A character that is not a hex digit makes the parse throw NumberFormatException.
        int rgb = Integer.parseUnsignedInt(text.substring(1, 7), 16);
        int alpha = text.length() == 9 ? Integer.parseInt(text.substring(7), 16) : 0xff;
        // With hasAlpha true, Color takes alpha from bits 24 to 31. For example, "#FF800080" gives
        // rgb 0xFF8000 and alpha 0x80, which is the value 0x80FF8000.
        return new Color(rgb | alpha << 24, true);
    }
}

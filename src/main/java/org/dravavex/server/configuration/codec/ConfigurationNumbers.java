/*
 * Turns a loosely typed configuration value into an int or long through an exact BigDecimal, so
 * only whole values inside the target range pass. Every refusal is an IllegalArgumentException
 * naming the key and the value.
 */
package org.dravavex.server.configuration.codec;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.experimental.UtilityClass;

/**
 * Exact conversions of configuration numbers; fractions and values out of range are refused.
 */
@UtilityClass
public class ConfigurationNumbers {

    public int integer(Object value, String key) {
        long whole = longValue(value, key);
        // 3000000000 passes longValue but is refused here.
        if (whole < Integer.MIN_VALUE || whole > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(key + " must be a whole number in the int range: " + value);
        }
        return (int) whole;
    }

    public long longValue(Object value, String key) {
        if (!(value instanceof Number number)) {
            throw new IllegalArgumentException(key + " must be a number: " + value);
        }
        try {
            // Doubles and floats become their exact binary value, so 2.0 gives 2 while 2.5 fails
            // below; NaN and infinities throw NumberFormatException. Number types not listed go
            // through longValue.
            BigDecimal exact = number instanceof BigDecimal decimal ? decimal
                    : number instanceof BigInteger big ? new BigDecimal(big)
                    : number instanceof Double || number instanceof Float ? new BigDecimal(number.doubleValue())
                    : BigDecimal.valueOf(number.longValue());
            // Throws ArithmeticException for a fraction or anything past the long range, such as
            // 1e19.
            return exact.longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new IllegalArgumentException(key + " must be a whole number in the long range: " + value, e);
        }
    }
}

package org.dravavex.server.nbt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.dravavex.server.nbt.NbtTagType;

/**
 * Writes a property as the NBT type given, and a list's elements as the element type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface NbtTag {

    NbtTagType value();

    NbtTagType element() default NbtTagType.AUTO;
}

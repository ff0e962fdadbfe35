/*
 * Wraps each bean property writer whose property carries the tag annotation. While that property
 * is written to an NBT generator, the generator is told the NBT type and element type to use.
 * Properties without the annotation, and any generator other than the NBT one, are written as
 * Jackson would write them. ServerNbt registers this module when it builds its mapper.
 */
package org.dravavex.server.nbt.module;

import java.util.List;

import org.dravavex.server.nbt.annotation.NbtTag;
import org.dravavex.server.nbt.internal.NbtGenerator;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.BeanDescription;
import tools.jackson.databind.SerializationConfig;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.ser.BeanPropertyWriter;
import tools.jackson.databind.ser.ValueSerializerModifier;

/**
 * Writes each property declared with {@link NbtTag @NbtTag} as its declared NBT type.
 */
public class NbtTagModule extends SimpleModule {

    public NbtTagModule() {
        super("cloudburst-nbt-tag");
        setSerializerModifier(new ValueSerializerModifier() {
            @Override
            public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription.Supplier beanDesc,
                                                             List<BeanPropertyWriter> properties) {
                // Unannotated writers pass through unchanged and the list keeps its order, so
                // properties are still written in the same sequence.
                return properties.stream()
                        .map(property -> property.getAnnotation(NbtTag.class) == null ? property : new TaggedPropertyWriter(property))
                        .toList();
            }
        });
    }

    private static final class TaggedPropertyWriter extends BeanPropertyWriter {
        private final NbtTag tag;

        TaggedPropertyWriter(BeanPropertyWriter base) {
            super(base);
            this.tag = base.getAnnotation(NbtTag.class);
        }

        @Override
        public void serializeAsProperty(Object bean, JsonGenerator gen, SerializationContext ctxt) throws Exception {
            // The expectation is set just before this one property's value is written, so it
            // applies only to that value.
            if (gen instanceof NbtGenerator generator) {
                generator.expect(this.tag.value(), this.tag.element());
            }
            super.serializeAsProperty(bean, gen, ctxt);
            // Cleared once the property is written, so the next property is not held to this one's
            // type.
            if (gen instanceof NbtGenerator generator) {
                generator.clearExpectation();
            }
        }
    }
}

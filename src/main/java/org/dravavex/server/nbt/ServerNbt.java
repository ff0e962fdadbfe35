package org.dravavex.server.nbt;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.experimental.UtilityClass;

import org.dravavex.nbt.NbtMap;
import org.dravavex.server.nbt.internal.NbtGenerator;
import org.dravavex.server.nbt.internal.NbtParser;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.server.nbt.module.BlockStateNbtModule;
import org.dravavex.server.nbt.module.NbtTagModule;
import org.dravavex.server.nbt.module.ServerTypesNbtModule;

import tools.jackson.databind.introspect.BeanPropertyDefinition;
import tools.jackson.databind.json.JsonMapper;

/**
 * Maps the server's data classes to and from NBT compounds through Jackson.
 */
@UtilityClass
public class ServerNbt {

    public final Mapper MAPPER = new Mapper(JsonMapper.builder()
            .addModule(new BlockStateNbtModule())
            .addModule(new ServerTypesNbtModule())
            .addModule(new NbtTagModule())
            // Containers already held by a property are filled, not replaced, so entities keep theirs.
            .withConfigOverride(ItemContainer.class, override -> override.setMergeable(true))
            // An empty list or set is left out, as it has no elements to give its tag type.
            .changeDefaultPropertyInclusion(inclusion -> inclusion.withValueInclusion(JsonInclude.Include.NON_EMPTY))
            .build());

    public static final class Mapper {
        private final JsonMapper mapper;
        private final Map<Class<?>, Set<String>> ownedKeys = new ConcurrentHashMap<>();
        private final Map<List<Class<?>>, Set<String>> markedKeys = new ConcurrentHashMap<>();

        private Mapper(JsonMapper mapper) {
            this.mapper = mapper;
        }

        /**
         * The compound the value maps to.
         */
        public NbtMap write(Object value) {
            NbtGenerator generator = new NbtGenerator(null);
            this.mapper.writeValue(generator, value);
            if (!(generator.result() instanceof NbtMap tag)) {
                throw new IllegalArgumentException("Not written as an NBT compound: " + value.getClass().getName());
            }
            return tag;
        }

        /**
         * Sets the properties of {@code target} that the compound holds.
         */
        public void readInto(NbtMap tag, Object target) {
            try (NbtParser parser = new NbtParser(tag)) {
                this.mapper.readerForUpdating(target).readValue(parser);
            }
        }

        /**
         * The keys the mapper reads and writes for the class; found once per class, as the mapper
         * does not change once built.
         */
        public Set<String> ownedKeys(Class<?> type) {
            return this.ownedKeys.computeIfAbsent(type, key -> this.properties(key).stream()
                    .map(BeanPropertyDefinition::getName)
                    .collect(Collectors.toUnmodifiableSet()));
        }

        /**
         * The keys of the class's properties that carry the annotation, found once per class.
         */
        public Set<String> markedKeys(Class<?> type, Class<? extends Annotation> marker) {
            return this.markedKeys.computeIfAbsent(List.of(type, marker), key -> this.properties(type).stream()
                    .filter(property -> property.getPrimaryMember() != null && property.getPrimaryMember().hasAnnotation(marker))
                    .map(BeanPropertyDefinition::getName)
                    .collect(Collectors.toUnmodifiableSet()));
        }

        private List<BeanPropertyDefinition> properties(Class<?> type) {
            return this.mapper._serializationContext().introspectBeanDescription(this.mapper.constructType(type)).findProperties();
        }
    }
}

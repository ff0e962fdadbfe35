/*
 * Maps each chest block type to a Definition holding its family and lid sounds, built once at
 * class load into an immutable map. The family decides which block entity type backs the block and
 * whether it emits a signal, while the sounds come from the definition constants. Every query
 * method reads that one map; unmapped types either give false or fall back to the wooden
 * definition, depending on the method.
 */
package org.dravavex.server.registry;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;

@UtilityClass
public final class VanillaChestBlocks {

    /**
     * The three copper oxidation stages all share COPPER and differ only in their sounds.
     */
    public enum Family {
        WOODEN,
        TRAPPED,
        COPPER,
        ENDER;

        /**
         * Only ENDER gets its own block entity type; every other family, copper included, maps to
         * the plain chest entity.
         */
        public BlockEntityType<?> blockEntityType() {
            return this == ENDER ? BlockEntityTypes.ENDER_CHEST : BlockEntityTypes.CHEST;
        }

        public boolean emitsSignal() {
            return this == TRAPPED;
        }
    }

    public record Definition(
            Family family,
            SoundType openSound,
            SoundType closeSound) {
    }

    private static final Definition WOODEN = new Definition(
            Family.WOODEN,
            SoundTypes.RANDOM_CHESTOPEN,
            SoundTypes.RANDOM_CHESTCLOSED
    );

    private static final Definition TRAPPED = new Definition(
            Family.TRAPPED,
            SoundTypes.RANDOM_CHESTOPEN,
            SoundTypes.RANDOM_CHESTCLOSED
    );

    private static final Definition ENDER = new Definition(
            Family.ENDER,
            SoundTypes.RANDOM_ENDERCHESTOPEN,
            SoundTypes.RANDOM_ENDERCHESTCLOSED
    );

    private static final Definition COPPER = new Definition(
            Family.COPPER,
            SoundTypes.BLOCK_COPPER_CHEST_OPEN,
            SoundTypes.BLOCK_COPPER_CHEST_CLOSED
    );

    private static final Definition WEATHERED = new Definition(
            Family.COPPER,
            SoundTypes.BLOCK_COPPER_CHEST_WEATHERED_OPEN,
            SoundTypes.BLOCK_COPPER_CHEST_WEATHERED_CLOSED
    );

    private static final Definition OXIDIZED = new Definition(
            Family.COPPER,
            SoundTypes.BLOCK_COPPER_CHEST_OXIDIZED_OPEN,
            SoundTypes.BLOCK_COPPER_CHEST_OXIDIZED_CLOSED
    );

    /**
     * This must stay below the six Definition constants because static fields initialise in
     * textual order, so moving it up would pass null values to the builder, which rejects them.
     */
    private static final Map<BlockType, Definition> DEFINITIONS = indexDefinitions();

    public static Map<BlockType, Definition> definitions() {
        return DEFINITIONS;
    }

    /**
     * Compares by identity, so BlockEntityTypes.CHEST yields the wooden, trapped and every copper
     * variant, ENDER_CHEST yields only the ender chest, and any other type yields an empty set.
     */
    public static Set<BlockType> blocksFor(BlockEntityType<?> type) {
        return DEFINITIONS.entrySet().stream()
                .filter(entry -> entry.getValue().family().blockEntityType() == type)
                .map(Map.Entry::getKey)
                .collect(Collectors.toUnmodifiableSet());
    }

    public static boolean isCopper(BlockType type) {
        Definition definition = DEFINITIONS.get(type);
        return definition != null && definition.family() == Family.COPPER;
    }

    public static boolean usesPlacementOrder(BlockType type) {
        // Unmapped types fall back to WOODEN and so count as using placement order; only trapped
        // chests return false.
        return DEFINITIONS.getOrDefault(type, WOODEN).family() != Family.TRAPPED;
    }

    public static boolean emitsSignal(BlockType type) {
        Definition definition = DEFINITIONS.get(type);
        return definition != null && definition.family().emitsSignal();
    }

    public static SoundType lidSound(BlockType type, boolean open) {
        // Unknown types also fall back to WOODEN, so they get the regular chest sounds.
        Definition definition = DEFINITIONS.getOrDefault(type, WOODEN);
        return open ? definition.openSound() : definition.closeSound();
    }

    private static Map<BlockType, Definition> indexDefinitions() {
        ImmutableMap.Builder<BlockType, Definition> definitions = ImmutableMap.builder();

        definitions.put(BlockTypes.CHEST, WOODEN)
                .put(BlockTypes.TRAPPED_CHEST, TRAPPED)
                .put(BlockTypes.ENDER_CHEST, ENDER);

        // Waxed copper chests share the sounds of their unwaxed oxidation stage
        for (BlockType variant : VanillaCopperBlocks.family(BlockTypes.COPPER_CHEST)) {
            // When unwaxed returns null, the variant itself is used for the stage check, so a
            // variant whose unwaxed form is WEATHERED_COPPER_CHEST gets the WEATHERED sounds.
            BlockType unwaxed = Objects.requireNonNullElse(
                    VanillaCopperBlocks.unwaxed(variant), variant);
            Definition definition = unwaxed == BlockTypes.WEATHERED_COPPER_CHEST
                    ? WEATHERED
                    : unwaxed == BlockTypes.OXIDIZED_COPPER_CHEST ? OXIDIZED : COPPER;
            definitions.put(variant, definition);
        }

        // buildOrThrow fails if any key was put twice, for example if the copper family also
        // contained one of the three types added above.
        return definitions.buildOrThrow();
    }
}

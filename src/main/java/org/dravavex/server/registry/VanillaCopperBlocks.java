/*
 * Builds a lookup of copper block variants: for each base block in FAMILY_BASES it finds the four
 * weathering stages and their waxed twins by building identifier names, and records for each one
 * its stage, waxed flag, waxed or unwaxed counterpart, and neighbouring stages. The public methods
 * are plain lookups in that map; they return null or -1 for blocks outside it. A name that does
 * not resolve makes class loading fail with IllegalStateException.
 */
package org.dravavex.server.registry;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.Identifier;

/**
 * Vanilla copper family data.
 */
@UtilityClass
public final class VanillaCopperBlocks {

    /**
     * The list index is the weathering stage number; the empty prefix at index 0 stands for the
     * base block itself.
     */
    private final List<String> STAGE_PREFIXES = List.of("", "exposed_", "weathered_", "oxidized_");

    private final List<BlockType> FAMILY_BASES = List.of(
            BlockTypes.CHISELED_COPPER,
            BlockTypes.COPPER_BARS,
            BlockTypes.COPPER_BLOCK,
            BlockTypes.COPPER_BULB,
            BlockTypes.COPPER_CHAIN,
            BlockTypes.COPPER_CHEST,
            BlockTypes.COPPER_DOOR,
            BlockTypes.COPPER_GOLEM_STATUE,
            BlockTypes.COPPER_GRATE,
            BlockTypes.COPPER_LANTERN,
            BlockTypes.COPPER_TRAPDOOR,
            BlockTypes.CUT_COPPER,
            BlockTypes.CUT_COPPER_SLAB,
            BlockTypes.CUT_COPPER_STAIRS,
            BlockTypes.DOUBLE_CUT_COPPER_SLAB,
            BlockTypes.LIGHTNING_ROD
    );

    /**
     * Must be declared after STAGE_PREFIXES and FAMILY_BASES: static fields are set in textual
     * order, and indexVariants reads both lists.
     */
    private final ImmutableMap<BlockType, Variant> VARIANTS = indexVariants();

    private record Variant(
            BlockType base,
            int stage,
            boolean waxed,
            BlockType counterpart,
            @Nullable BlockType next,
            @Nullable BlockType previous
    ) {
    }

    /**
     * Scans the whole map and keeps insertion order, so for COPPER_BLOCK it returns eight blocks,
     * each unwaxed stage followed by its waxed form.
     */
    public List<BlockType> family(BlockType base) {
        return VARIANTS.entrySet().stream()
                .filter(entry -> entry.getValue().base() == base)
                .map(Map.Entry::getKey)
                .toList();
    }

    public @Nullable BlockType waxed(BlockType type) {
        var variant = VARIANTS.get(type);
        return variant == null || variant.waxed() ? null : variant.counterpart();
    }

    public @Nullable BlockType unwaxed(BlockType type) {
        var variant = VARIANTS.get(type);
        return variant == null || !variant.waxed() ? null : variant.counterpart();
    }

    /**
     * Only unwaxed variants have a next or previous stage, so waxed blocks and the last stage
     * return null.
     */
    public @Nullable BlockType next(BlockType type) {
        var variant = VARIANTS.get(type);
        return variant == null ? null : variant.next();
    }

    public @Nullable BlockType previous(BlockType type) {
        var variant = VARIANTS.get(type);
        return variant == null ? null : variant.previous();
    }

    /// Returns the weathering stage (0 = unaffected, 3 = oxidized) or -1 for waxed or non-copper blocks.
    public int weatheringStage(BlockType type) {
        var variant = VARIANTS.get(type);
        return variant == null || variant.waxed() ? -1 : variant.stage();
    }

    private ImmutableMap<BlockType, Variant> indexVariants() {
        var variants = ImmutableMap.<BlockType, Variant>builder();
        for (var base : FAMILY_BASES) {
            // COPPER_BLOCK is special-cased because its variants are built from the name "copper"
            // rather than its own id name.
            String baseName = base == BlockTypes.COPPER_BLOCK ? "copper" : base.getId().getName();
            int stageCount = STAGE_PREFIXES.size();
            List<BlockType> unwaxedStages = STAGE_PREFIXES.stream()
                    .map(prefix -> prefix.isEmpty() ? base : requireType(prefix + baseName))
                    .toList();

            for (int i = 0; i < stageCount; i++) {
                BlockType unwaxed = unwaxedStages.get(i);
                BlockType counterpart = requireType("waxed_" + STAGE_PREFIXES.get(i) + baseName);
                BlockType next = i + 1 < stageCount ? unwaxedStages.get(i + 1) : null;
                BlockType previous = i > 0 ? unwaxedStages.get(i - 1) : null;
                variants.put(unwaxed, new Variant(base, i, false, counterpart, next, previous));
                // Waxed variants get null next and previous, so they take no part in the stage
                // chain.
                variants.put(counterpart, new Variant(base, i, true, unwaxed, null, null));
            }
        }
        // buildOrThrow throws if any block is registered twice, such as a base that shows up in
        // two families.
        return variants.buildOrThrow();
    }

    private BlockType requireType(String name) {
        var id = Identifier.parse(name);
        return BlockTypes.get(id).orElseThrow(() -> new IllegalStateException("Missing copper variant: " + id));
    }
}

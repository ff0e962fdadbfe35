/*
 * Converts the entity and block entity compound lists of one imported chunk. Each tag goes through
 * the item converter and then the block-state converter before it is validated. A tag whose
 * position falls outside the builder's chunk column or the level's height range throws
 * IllegalArgumentException, and that ends the whole stream instead of skipping the tag.
 */
package org.dravavex.server.level.provider.migration;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public final class NukkitEntityData {

    /**
     * Returns the converted entities in input order, each with an "identifier" string written into
     * it.
     */
    public static List<NbtMap> entities(CloudChunkBuilder builder,
                                        List<NbtMap> tags,
                                        NukkitBlockStateConverter blocks,
                                        NukkitItemDataConverter items) {
        return tags.stream()
                .map(items::convert)
                .map(blocks::convertEntity)
                .map(tag -> {
                    List<Float> position = tag.getList("Pos", NbtType.FLOAT);
                    List<Float> rotation = tag.getList("Rotation", NbtType.FLOAT);
                    // Requires exactly three finite Pos floats and two finite Rotation floats
                    // before any position arithmetic, so NaN or infinity cannot slip through the
                    // range checks.
                    if (position.size() != 3 || rotation.size() != 2 ||
                            position.stream().anyMatch(value -> !Float.isFinite(value)) ||
                            rotation.stream().anyMatch(value -> !Float.isFinite(value))) {
                        throw new IllegalArgumentException("Invalid imported entity position or rotation: " + tag);
                    }
                    // x and z are floored so that a negative coordinate such as -0.5 maps to block
                    // -1 and so to chunk -1; y stays a float for the height comparison.
                    validatePosition(builder, (int) Math.floor(position.get(0)), position.get(1),
                            (int) Math.floor(position.get(2)));
                    // Prefers an existing "identifier" over "id". A namespaced value is parsed
                    // directly, while a bare name must be known to the entity registry or the
                    // import fails.
                    String id = tag.getString("identifier", tag.getString("id"));
                    Identifier identifier = id.contains(":")
                            ? Identifier.parse(id)
                            : CloudEntityRegistry.get().getIdentifier(id);
                    if (identifier == null) {
                        throw new IllegalArgumentException("Unmapped Nukkit entity: " + id);
                    }
                    return tag.toBuilder().putString("identifier", identifier.toString()).build();
                })
                .toList();
    }

    /**
     * Block entities keep their converted tags unchanged; peek only validates a non-blank id and
     * an integer x, y and z inside the chunk.
     */
    public static List<NbtMap> blockEntities(CloudChunkBuilder builder,
                                             List<NbtMap> tags,
                                             NukkitBlockStateConverter blocks,
                                             NukkitItemDataConverter items) {
        return tags.stream()
                .map(items::convert)
                .map(blocks::convertBlockEntity)
                .peek(tag -> {
                    if (tag.getString("id").isBlank()) {
                        throw new IllegalArgumentException("Imported block entity has no ID: " + tag);
                    }
                    validatePosition(builder, tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
                })
                .toList();
    }

    private static void validatePosition(CloudChunkBuilder builder, int x, float y, int z) {
        // An arithmetic shift by 4 gives the chunk coordinate with floor rounding for negatives. y
        // must satisfy min height <= y < max height.
        if (x >> 4 != builder.getX() || z >> 4 != builder.getZ() || y < builder.getLevel().getMinHeight() ||
                y >= builder.getLevel().getMaxHeight()) {
            throw new IllegalArgumentException("Imported entity is outside its destination chunk");
        }
    }
}

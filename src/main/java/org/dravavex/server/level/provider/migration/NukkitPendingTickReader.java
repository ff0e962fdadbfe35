/*
 * Collects pending block ticks for one destination chunk from tag 0x33 records and converts them
 * to the destination format. read fetches the records of the chunk and of its +X, +Z and diagonal
 * neighbours. readRecord parses and validates each record, keeps only ticks whose position falls
 * inside the destination chunk, converts their block state, and turns each absolute time into a
 * delay against the record's currentTick. Ticks with the same position and block type are merged
 * through selectTick. The result has currentTick 0 and a tickList, or is NbtMap.EMPTY when nothing
 * matched.
 */
package org.dravavex.server.level.provider.migration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.block.BlockStateCodec;
import org.iq80.leveldb.DB;

public class NukkitPendingTickReader {
    private final DB database;
    private final int dimension;
    private final NukkitBlockStateConverter blocks;

    public NukkitPendingTickReader(DB database, int dimension, NukkitBlockStateConverter blocks) {
        this.database = Objects.requireNonNull(database, "database");
        this.dimension = dimension;
        this.blocks = Objects.requireNonNull(blocks, "blocks");
    }

    public NbtMap read(int chunkX, int chunkZ, int minY, int maxY) throws IOException {
        // Insertion order is kept, so the output lists ticks in read order: the chunk's own record
        // first, then the offsets (0,1), (1,0) and (1,1).
        Map<TickKey, ImportedTick> ticks = new LinkedHashMap<>();

        // A source chunk may also hold ticks up to two blocks past its lower border,
        // so the neighbouring chunks on the positive side are read as well.
        for (int offsetX = 0; offsetX <= 1; offsetX++) {
            for (int offsetZ = 0; offsetZ <= 1; offsetZ++) {
                // addExact throws ArithmeticException on int overflow. This happens outside the
                // try, so it is not rewrapped.
                int sourceX = Math.addExact(chunkX, offsetX);
                int sourceZ = Math.addExact(chunkZ, offsetZ);
                byte[] data = database.get(NukkitLevelDBKeys.key(sourceX, sourceZ, dimension, 0x33));
                if (data == null) {
                    continue;
                }
                try {
                    readRecord(data, sourceX, sourceZ, chunkX, chunkZ, minY, maxY, ticks);
                } catch (IOException | RuntimeException failure) {
                    throw new IOException("Invalid Nukkit pending ticks in source chunk (" + sourceX + ", " +
                            sourceZ + ") while importing chunk (" + chunkX + ", " + chunkZ + ")", failure);
                }
            }
        }

        if (ticks.isEmpty()) {
            return NbtMap.EMPTY;
        }
        List<NbtMap> entries = ticks.values().stream().map(ImportedTick::tag).toList();
        // currentTick is 0 because every time below is already stored as a delay from now.
        return NbtMap.builder()
                .putInt("currentTick", 0)
                .putList("tickList", NbtType.COMPOUND, entries)
                .build();
    }

    private void readRecord(byte[] data, int sourceX, int sourceZ, int chunkX, int chunkZ, int minY, int maxY,
                            Map<TickKey, ImportedTick> ticks) throws IOException {
        NbtMap root = readRoot(data);
        if (!root.containsKey("currentTick", NbtType.INT) || !(root.get("tickList") instanceof NbtList<?> entries) ||
                entries.getType() != NbtType.COMPOUND) {
            throw new IOException("Pending ticks require an integer currentTick and a compound tickList");
        }

        for (Object value : entries) {
            // The list's element type was checked above as COMPOUND, which is what this cast
            // relies on.
            NbtMap tag = (NbtMap) value;
            if (!tag.containsKey("x", NbtType.INT) || !tag.containsKey("y", NbtType.INT) ||
                    !tag.containsKey("z", NbtType.INT)) {
                throw new IOException("Pending tick has invalid coordinates: " + tag);
            }
            Vector3i position = Vector3i.from(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            // A record may hold ticks from two blocks below its chunk's lower corner up to its
            // upper edge. For source x chunk 3 (minX 48), x from 46 to 63 is accepted, and
            // anything else fails the whole record.
            long minX = (long) sourceX << 4;
            long minZ = (long) sourceZ << 4;
            if (position.getX() < minX - 2L || position.getX() >= minX + 16L ||
                    position.getZ() < minZ - 2L || position.getZ() >= minZ + 16L) {
                throw new IOException("Pending tick is outside Nukkit's saved chunk border: " + position);
            }
            // Ticks in another chunk are skipped here and are picked up when that chunk is
            // imported. For example, x 46 from source chunk 3 is kept only when importing chunk 2.
            if (position.getX() >> 4 != chunkX || position.getZ() >> 4 != chunkZ) {
                continue;
            }
            // A Y outside [minY, maxY) fails the import instead of being dropped.
            if (position.getY() < minY || position.getY() >= maxY) {
                throw new IOException("Pending tick is outside the destination height: " + position);
            }
            if (!tag.containsKey("time", NbtType.LONG)) {
                throw new IOException("Pending tick has no long delay: " + position);
            }

            // A named block state is read by name. Otherwise the legacy tileID byte is used, with
            // meta 0.
            NbtMap serialized = tag.getCompound("blockState");
            BlockState state;
            if (serialized.containsKey("name")) {
                state = blocks.readNamed(serialized);
            } else if (tag.containsKey("tileID", NbtType.BYTE)) {
                state = blocks.read(tag.getByte("tileID") & 0xFF, 0);
            } else {
                throw new IOException("Pending tick has no block reference: " + position);
            }
            // delay = time − currentTick, clamped at 0. Time 105 with currentTick 100 gives 5, and
            // time 90 gives 0. subtractExact throws on long overflow.
            long delay = Math.max(0L, Math.subtractExact(tag.getLong("time"), root.getInt("currentTick")));
            NbtMap converted = NbtMap.builder()
                    .putInt("x", position.getX())
                    .putInt("y", position.getY())
                    .putInt("z", position.getZ())
                    .putCompound("blockState", BlockStateCodec.write(state))
                    .putLong("time", delay)
                    .putInt("p", tag.getInt("p"))
                    .build();
            // owned is true only for ticks that come from the destination chunk's own record.
            ImportedTick tick = new ImportedTick(converted, sourceX == chunkX && sourceZ == chunkZ);
            // Ticks found in overlapping records for the same position and block type collapse
            // into one entry.
            ticks.merge(new TickKey(position, state.getType()), tick, NukkitPendingTickReader::selectTick);
        }
    }

    private static ImportedTick selectTick(ImportedTick first, ImportedTick second) {
        // An owned tick beats one from a neighbour. Otherwise the shorter delay wins, then the
        // lower p. On a full tie the tick already stored is kept, so delays 3 and 5 keep 3.
        if (first.owned() != second.owned()) {
            return first.owned() ? first : second;
        }
        int order = Long.compare(first.tag().getLong("time"), second.tag().getLong("time"));
        if (order == 0) {
            order = Integer.compare(first.tag().getInt("p"), second.tag().getInt("p"));
        }
        return order <= 0 ? first : second;
    }

    private static NbtMap readRoot(byte[] data) throws IOException {
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(data);
             NBTInputStream input = NbtUtils.createReaderLE(bytes)) {
            Object root = input.readTag();
            // The record must be exactly one root compound with no trailing bytes.
            if (!(root instanceof NbtMap map) || bytes.available() != 0) {
                throw new IOException("Pending ticks must contain one root compound");
            }
            return map;
        }
    }

    private record TickKey(Vector3i position, BlockType type) {
    }

    private record ImportedTick(NbtMap tag, boolean owned) {
    }
}

/*
 * Reads one Nukkit LevelDB chunk for the builder's coordinates and dimension and produces an
 * ImportedChunk. read looks up the version record, then fills the section array and height map
 * either from the legacy whole-chunk terrain record or from per-section records plus a biome
 * record. After that it overlays secondary-layer blocks, generation status, entity and block
 * entity compounds, and pending ticks. The helpers share the sections and heights arrays, create
 * missing sections lazily through section(), and map section Y to an array index through
 * sectionIndex.
 */
package org.dravavex.server.level.provider.migration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.chunk.BiomeStorage;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.provider.ImportedChunk;
import org.iq80.leveldb.DB;

public class NukkitLevelDBChunkReader {

    private final DB database;
    private final int dimension;
    private final NukkitBlockStateConverter blocks;
    private final NukkitItemDataConverter items;
    private final NukkitBlockStorageReader storage;
    private final NukkitPendingTickReader ticks;

    /**
     * The storage reader and tick reader are built here from the same database, dimension and
     * block converter, so every chunk read through this instance uses the same sources.
     */
    public NukkitLevelDBChunkReader(DB database, int dimension,
                                    NukkitBlockStateConverter blocks, NukkitItemDataConverter items) {
        this.database = Objects.requireNonNull(database, "database");
        this.dimension = dimension;
        this.blocks = Objects.requireNonNull(blocks, "blocks");
        this.items = Objects.requireNonNull(items, "items");
        this.storage = new NukkitBlockStorageReader(blocks);
        this.ticks = new NukkitPendingTickReader(database, dimension, blocks);
    }

    public ImportedChunk read(CloudChunkBuilder builder) throws IOException {
        // Tries the first version key and falls back to the second one; the record must be exactly
        // one byte.
        byte[] versionTag = this.get(builder, 0x2c);
        if (versionTag == null) {
            versionTag = this.get(builder, 0x76);
        }
        if (versionTag == null || versionTag.length != 1) {
            throw new IOException("Missing or invalid Nukkit chunk version at " +
                    builder.getX() + "," + builder.getZ());
        }
        int version = versionTag[0] & 0xff;
        // Versions above the highest known one are rejected, not guessed at.
        if (version > 0x2a) {
            throw new IOException("Unknown Nukkit chunk version: " + version);
        }

        CloudChunkSection[] sections = new CloudChunkSection[builder.getLevel().getSectionsCount()];
        int[] heightMap = new int[256];
        // Columns that no record fills keep the level's minimum height.
        Arrays.fill(heightMap, builder.getLevel().getMinHeight());
        // Versions below 0x03 keep all terrain in one record; newer ones use per-section records
        // with a separate biome record.
        if (version < 0x03) {
            this.readLegacyTerrain(builder, sections, heightMap);
        } else {
            this.readSections(builder, sections, version);
            this.readBiomes(builder, sections, heightMap);
        }
        // Runs after primary terrain for both layouts because it writes into sections that must
        // already exist or will be created empty.
        this.readExtraBlocks(builder, sections, version);
        builder.setSections(sections);
        builder.setHeightMap(heightMap);

        builder.setGenerationStatus(NukkitChunkGeneration.readLevelDB(this.get(builder, 0x36)));
        List<NbtMap> entities = NukkitEntityData.entities(builder,
                compounds(this.get(builder, 0x32)), this.blocks, this.items);
        List<NbtMap> blockEntities = NukkitEntityData.blockEntities(builder,
                compounds(this.get(builder, 0x31)), this.blocks, this.items);
        // Pending ticks are read for this chunk only and bounded by the destination height range.
        NbtMap pendingTicks = this.ticks.read(builder.getX(), builder.getZ(),
                builder.getLevel().getMinHeight(), builder.getLevel().getMaxHeight());
        return new ImportedChunk(builder.build(), entities, blockEntities, pendingTicks);
    }

    private byte[] get(CloudChunkBuilder builder, int tag) {
        return this.database.get(NukkitLevelDBKeys.key(builder.getX(), builder.getZ(), this.dimension, tag));
    }

    private void readSections(CloudChunkBuilder builder, CloudChunkSection[] sections, int version) throws IOException {
        // Probes every key Y from -128 to 127 and skips the ones with no record, so sparse chunks
        // cost one lookup per possible section.
        for (int keyY = -128; keyY <= 127; keyY++) {
            byte[] data = this.database.get(
                    NukkitLevelDBKeys.section(builder.getX(), builder.getZ(), this.dimension, keyY));
            if (data == null) {
                continue;
            }
            // For versions 24 through 26 the stored key Y is offset by 4 from the destination
            // section Y; key 0 becomes section -4, for example.
            int y = version >= 24 && version <= 26 ? keyY - 4 : keyY;
            int index = sectionIndex(builder, y);
            sections[index] = new CloudChunkSection(builder.getLevel().getServer().getBlockRegistry(),
                    this.storage.readSection(data, y));
        }
    }

    private void readLegacyTerrain(CloudChunkBuilder builder, CloudChunkSection[] sections, int[] heights)
            throws IOException {
        byte[] terrain = this.get(builder, 0x30);
        // The record must have exactly 32768 id bytes, three arrays of 16384 bytes each and 1280
        // tail bytes; any other length is rejected before indexing.
        if (terrain == null || terrain.length != 16 * 16 * 128 + 16 * 16 * 64 * 3 + 16 * 16 * 5) {
            throw new IOException("Invalid legacy whole-chunk terrain");
        }
        for (int y = 0; y < 128; y++) {
            CloudChunkSection section = section(builder, sections, y >> 4);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // The index layout is x*2048 + z*128 + y; for example, x=1, z=2, y=5 gives
                    // 2309.
                    int index = x << 11 | z << 7 | y;
                    // Metadata nibbles start at byte 32768, two blocks per byte, with odd indices
                    // in the high nibble; index 2309 reads the high nibble of byte 32768+1154.
                    int metadata = ((terrain[16 * 16 * 128 + (index >> 1)] >>> ((index & 1) * 4)) & 0x0f);
                    section.setBlockState(x, y & 0x0f, z, BlockLayer.PRIMARY,
                            this.blocks.read(terrain[index] & 0xff, metadata));
                }
            }
        }
        // The 1280-byte tail holds 256 one-byte heights and then 256 four-byte ints, exactly 256 +
        // 1024 bytes.
        ByteBuf tail = Unpooled.wrappedBuffer(terrain, 16 * 16 * 128 + 16 * 16 * 64 * 3, 16 * 16 * 5);
        try {
            for (int i = 0; i < 256; i++) {
                heights[i] = tail.readUnsignedByte();
            }
            byte[] biomes = new byte[256];
            for (int i = 0; i < 256; i++) {
                // Netty's readInt is big-endian, so shifting by 24 keeps only the first byte of
                // each int as the biome id.
                biomes[i] = (byte) (tail.readInt() >>> 24);
            }
            fillBiomes(builder, sections, biomes);
        } finally {
            tail.release();
        }
    }

    private void readBiomes(CloudChunkBuilder builder, CloudChunkSection[] sections, int[] heights)
            throws IOException {
        byte[] data = this.get(builder, 0x2b);
        // When the first biome key exists, biomes are stored per section; otherwise the second key
        // must hold a flat 256-byte column map.
        boolean threeDimensional = data != null;
        if (data == null) {
            data = this.get(builder, 0x2d);
        }
        if (data == null) {
            throw new IOException("Nukkit chunk has no biome data");
        }
        ByteBuf input = Unpooled.wrappedBuffer(data);
        try {
            for (int i = 0; i < 256; i++) {
                // Heights are 256 little-endian unsigned shorts, one per column.
                heights[i] = input.readUnsignedShortLE();
            }
            if (threeDimensional) {
                BiomeStorage previous = null;
                for (int i = 0; i < sections.length; i++) {
                    // Reads one BiomeStorage per destination section in order from the lowest,
                    // passing along the one read just before it.
                    previous = BiomeStorage.readFromDisk(input, previous);
                    section(builder, sections, i + builder.getLevel().getMinSectionY())
                            .setBiomeStorage(previous);
                }
            } else {
                byte[] biomes = new byte[256];
                input.readBytes(biomes);
                fillBiomes(builder, sections, biomes);
            }
            // Both layouts must use up the record exactly; leftover bytes, truncation and bad
            // biome values all become IOException.
            if (input.isReadable()) {
                throw new IOException("Unexpected trailing Nukkit biome data");
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException failure) {
            throw new IOException("Invalid Nukkit biome data", failure);
        } finally {
            input.release();
        }
    }

    private void readExtraBlocks(CloudChunkBuilder builder, CloudChunkSection[] sections, int version)
            throws IOException {
        byte[] data = this.get(builder, 0x34);
        if (data == null || data.length == 0) {
            return;
        }
        ByteBuf input = Unpooled.wrappedBuffer(data);
        try {
            int count = input.readIntLE();
            // Each entry is a 4-byte key plus a 2-byte value, so the remaining length must equal
            // count*6; the cap of 65536 also keeps that product from overflowing.
            if (count < 0 || count > 65536 || input.readableBytes() != count * 6) {
                throw new IOException("Invalid legacy block extra data count");
            }
            for (int i = 0; i < count; i++) {
                int key = input.readIntLE();
                int value = input.readUnsignedShortLE();
                // Legacy chunks use 7 bits for y, and newer ones 8. With 8 bits, key 0x1234 gives
                // x=1, z=2, y=52, which is section 3 at local y 4.
                int bits = version < 0x03 ? 7 : 8;
                int x = key >>> (bits + 4) & 0x0f;
                int z = key >>> bits & 0x0f;
                int y = key & ((1 << bits) - 1);
                CloudChunkSection section = section(builder, sections, y >> 4);
                // The value's low byte is the block id and bits 8 to 11 are the metadata.
                BlockState state = this.blocks.read(value & 0xff, value >>> 8 & 0x0f);
                BlockState existing = section.getBlockState(x, y & 0x0f, z, BlockLayer.SECONDARY);
                // Writing the same state twice is allowed, but a different non-air state already
                // in the secondary layer is an error.
                if (existing.getType() != BlockTypes.AIR && existing != state) {
                    throw new IOException("Conflicting secondary block data at " + x + "," + y + "," + z);
                }
                section.setBlockState(x, y & 0x0f, z, BlockLayer.SECONDARY, state);
            }
        } catch (IndexOutOfBoundsException failure) {
            throw new IOException("Truncated block extra data", failure);
        } finally {
            input.release();
        }
    }

    private static void fillBiomes(CloudChunkBuilder builder, CloudChunkSection[] sections, byte[] biomes)
            throws IOException {
        for (int y = 0; y < sections.length; y++) {
            CloudChunkSection section = section(builder, sections, y + builder.getLevel().getMinSectionY());
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Applies one 2D biome map to every section. Biome bytes are read unsigned and
                    // indexed x*16 + z.
                    section.fillColumnBiome(x, z, biomes[x * 16 + z] & 0xff);
                }
            }
        }
    }

    /**
     * Creates an empty section on first use so later writes never see null; sections with no data
     * stay null in the array.
     */
    private static CloudChunkSection section(CloudChunkBuilder builder, CloudChunkSection[] sections, int y)
            throws IOException {
        int index = sectionIndex(builder, y);
        if (sections[index] == null) {
            sections[index] = new CloudChunkSection(builder.getLevel().getServer().getBlockRegistry());
        }
        return sections[index];
    }

    private static int sectionIndex(CloudChunkBuilder builder, int y) throws IOException {
        // For example, with a minimum section Y of -4, section Y 0 lands at index 4; anything
        // outside the level's sections fails instead of being dropped.
        int index = y - builder.getLevel().getMinSectionY();
        if (index < 0 || index >= builder.getLevel().getSectionsCount()) {
            throw new IOException("Imported section is outside the destination height: " + y);
        }
        return index;
    }

    /**
     * A missing record gives an empty list; otherwise the bytes are read as back-to-back
     * little-endian NBT tags until the input runs out.
     */
    private static List<NbtMap> compounds(byte[] data) throws IOException {
        if (data == null) {
            return List.of();
        }
        List<NbtMap> tags = new ArrayList<>();
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(data);
             NBTInputStream input = NbtUtils.createReaderLE(bytes)) {
            while (bytes.available() > 0) {
                // Every top-level tag must be a compound, so a stray list or primitive fails the
                // whole chunk.
                if (!(input.readTag() instanceof NbtMap tag)) {
                    throw new IOException("Nukkit entity data must contain compounds");
                }
                tags.add(tag);
            }
        }
        return tags;
    }
}

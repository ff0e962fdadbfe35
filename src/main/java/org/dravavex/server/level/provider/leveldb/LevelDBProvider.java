/*
 * Saves and loads a level's chunks through LevelDB, keyed by chunk coordinates, a record tag and,
 * for sections, the section index. saveChunk gathers every record of a chunk into one write batch
 * and deletes the keys of empty parts, so stale records from an earlier save do not remain.
 * loadChunk reads the generation status first, treats its absence as a chunk that was never
 * stored, and then rebuilds each section from its palette and indices. Level data goes through
 * LevelDBDataSerializer on the given executor, apart from the chunk calls, which run on the
 * caller's thread.
 */
package org.dravavex.server.level.provider.leveldb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.daporkchop.ldbjni.LevelDB;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.LevelHeightAccessor;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.WriteBatch;

/**
 * A level's storage: {@code level.dat} and a LevelDB database of chunks in the level's folder. A chunk
 * is a record of its generation status (key: x, z, 0x2C) and one record for each section holding
 * blocks (key: x, z, 0x2F, section index): for each layer a palette of persisted states and an
 * index into it for each block. Its block entities (key: x, z, 0x31) and entities (key: x, z, 0x32) are
 * each a record of their tags one after another. Light is worked out again when a chunk loads.
 */
public class LevelDBProvider implements AutoCloseable {

    /**
     * These bytes sit at position 8 of every key and tell the record kinds of one chunk apart.
     */
    private static final byte VERSION_TAG = 0x2C;
    private static final byte SECTION_TAG = 0x2F;
    private static final byte BLOCK_ENTITY_TAG = 0x31;
    private static final byte ENTITY_TAG = 0x32;

    private final Path folder;
    private final Executor executor;
    private final DB database;

    public LevelDBProvider(String id, Path root, CloudLevelData data, Executor executor) throws IOException {
        this.folder = root.resolve(id);
        this.executor = executor;
        Files.createDirectories(this.folder);
        // The database lives in the db subfolder, which is created on first open.
        this.database = LevelDB.PROVIDER.open(this.folder.resolve("db").toFile(), new Options().createIfMissing(true));
    }

    public CompletableFuture<Void> saveLevelData(CloudLevelData data) {
        // An IOException cannot leave a Runnable, so it is wrapped; the returned future then
        // completes exceptionally with it.
        return CompletableFuture.runAsync(() -> {
            try {
                LevelDBDataSerializer.INSTANCE.save(data, this.folder);
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to save level data in " + this.folder, e);
            }
        }, this.executor);
    }

    /**
     * The stored chunk, or null when it was never stored.
     */
    public @Nullable CloudChunk loadChunk(int x, int z, LevelHeightAccessor height) throws IOException {
        // The status record is the marker of a stored chunk, so a chunk whose sections were saved
        // without it still reads as absent.
        byte[] version = this.database.get(key(x, z, VERSION_TAG, -1));
        if (version == null) {
            return null;
        }
        CloudChunkBuilder builder = new CloudChunkBuilder(x, z, height)
                .setGenerationStatus(ChunkGenerationStatus.values()[version[0]]);
        // Uses the same count that build checks, so the length always matches; sections with no
        // record stay null.
        CloudChunkSection[] sections = new CloudChunkSection[height.getMaxHeight() - height.getMinHeight() >> 4];
        for (int index = 0; index < sections.length; index++) {
            byte[] value = this.database.get(key(x, z, SECTION_TAG, index));
            if (value != null) {
                sections[index] = readSection(value);
            }
        }
        return builder.setSections(sections).build();
    }

    /**
     * The stored entities of the chunk, each as its tag.
     */
    public List<NbtMap> loadEntities(int x, int z) throws IOException {
        return readTags(this.database.get(key(x, z, ENTITY_TAG, -1)));
    }

    /**
     * The stored block entities of the chunk, each as its tag.
     */
    public List<NbtMap> loadBlockEntities(int x, int z) throws IOException {
        return readTags(this.database.get(key(x, z, BLOCK_ENTITY_TAG, -1)));
    }

    /**
     * Stores the chunk's blocks, its entities and its block entities, each as its tag.
     */
    public void saveChunk(CloudChunk chunk, List<NbtMap> entities, List<NbtMap> blockEntities) throws IOException {
        // All puts and deletes are applied together by the single write below.
        try (WriteBatch batch = this.database.createWriteBatch()) {
            byte[] entityKey = key(chunk.getX(), chunk.getZ(), ENTITY_TAG, -1);
            // An empty list deletes the record, so entities removed since the last save do not
            // come back on load.
            if (entities.isEmpty()) {
                batch.delete(entityKey);
            } else {
                batch.put(entityKey, writeTags(entities));
            }
            byte[] blockEntityKey = key(chunk.getX(), chunk.getZ(), BLOCK_ENTITY_TAG, -1);
            if (blockEntities.isEmpty()) {
                batch.delete(blockEntityKey);
            } else {
                batch.put(blockEntityKey, writeTags(blockEntities));
            }
            CloudChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                byte[] key = key(chunk.getX(), chunk.getZ(), SECTION_TAG, index);
                CloudChunkSection section = sections[index];
                // Sections holding no blocks in either layer are deleted rather than written, and
                // load back as null.
                if (section == null || section.getBlockStorageArray()[0].isEmpty() && section.getBlockStorageArray()[1].isEmpty()) {
                    batch.delete(key);
                } else {
                    batch.put(key, writeSection(section));
                }
            }
            // The status is written on every save, which makes the chunk visible to loadChunk.
            batch.put(key(chunk.getX(), chunk.getZ(), VERSION_TAG, -1), new byte[] {(byte) chunk.getGenerationStatus().ordinal()});
            this.database.write(batch);
        }
    }

    @Override
    public void close() throws IOException {
        this.database.close();
    }

    /**
     * Tags stored one after another as little-endian NBT.
     */
    private static List<NbtMap> readTags(byte @Nullable [] value) throws IOException {
        // A missing record gives an empty list, never null.
        List<NbtMap> tags = new ArrayList<>();
        if (value == null) {
            return tags;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(value);
        try (NBTInputStream reader = NbtUtils.createReaderLE(bytes)) {
            // Tags are concatenated with no count, so reading stops when the bytes run out;
            // top-level tags that are not compounds are skipped.
            while (bytes.available() > 0) {
                if (reader.readTag() instanceof NbtMap tag) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    private static byte[] writeTags(List<NbtMap> tags) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (NBTOutputStream writer = NbtUtils.createWriterLE(bytes)) {
            for (NbtMap tag : tags) {
                writer.writeTag(tag);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] key(int x, int z, byte tag, int index) {
        // Nine bytes for chunk-wide records, ten for sections. Example: x=1, z=-1 and the section
        // tag give 01 00 00 00 FF FF FF FF 2F, then the section index.
        byte[] key = new byte[index < 0 ? 9 : 10];
        for (int i = 0; i < 4; i++) {
            // Both coordinates are written little-endian, lowest byte first.
            key[i] = (byte) (x >> 8 * i);
            key[4 + i] = (byte) (z >> 8 * i);
        }
        key[8] = tag;
        if (index >= 0) {
            // Only the low byte of the index is kept.
            key[9] = (byte) index;
        }
        return key;
    }

    private static byte[] writeSection(CloudChunkSection section) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        // Both layers are written one after the other in the same format, and readSection reads
        // them back in that order.
        for (BlockStorage storage : section.getBlockStorageArray()) {
            List<BlockState> palette = new ArrayList<>();
            short[] indices = new short[CloudChunkSection.SIZE];
            for (int i = 0; i < indices.length; i++) {
                BlockState state = storage.getBlock(i);
                // Palette order is the order of first appearance, scanning the block indices from
                // 0 up; indexOf makes the scan linear in the palette size.
                int entry = palette.indexOf(state);
                if (entry < 0) {
                    entry = palette.size();
                    palette.add(state);
                }
                indices[i] = (short) entry;
            }
            // Layout per layer: the palette size as a short, that many little-endian NBT state
            // tags, then 4096 shorts indexing into the palette.
            output.writeShort(palette.size());
            NBTOutputStream writer = NbtUtils.createWriterLE(output);
            for (BlockState state : palette) {
                writer.writeTag(BlockPalette.INSTANCE.getSerialized(state));
            }
            for (short index : indices) {
                output.writeShort(index);
            }
        }
        return bytes.toByteArray();
    }

    private static CloudChunkSection readSection(byte[] value) throws IOException {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(value));
        CloudChunkSection section = new CloudChunkSection();
        for (BlockStorage storage : section.getBlockStorageArray()) {
            // The size is read unsigned, matching the short written by writeSection.
            BlockState[] palette = new BlockState[input.readUnsignedShort()];
            NBTInputStream reader = NbtUtils.createReaderLE(input);
            for (int i = 0; i < palette.length; i++) {
                // The reader shares the same input, so after the palette tags the input sits at
                // the first block index.
                palette[i] = BlockStateCodec.read((NbtMap) reader.readTag());
            }
            for (int i = 0; i < CloudChunkSection.SIZE; i++) {
                // An index outside the palette throws ArrayIndexOutOfBoundsException.
                storage.setBlock(i, palette[input.readUnsignedShort()]);
            }
        }
        return section;
    }
}

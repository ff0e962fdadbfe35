/*
 * Reads and writes a level's settings (name, dimension, seed, generator, spawn, time and daylight
 * cycle) as one little-endian NBT compound stored in level.dat. load copies the stored values into
 * the CloudLevelData it is given, and save builds the compound from the same fields.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.persistence.AtomicFiles;

/**
 * The level data in {@code level.dat} of a level's folder, a little-endian NBT compound.
 */
public final class LevelDBDataSerializer {

    /**
     * A single shared instance; the private constructor allows no other.
     */
    public static final LevelDBDataSerializer INSTANCE = new LevelDBDataSerializer();

    private LevelDBDataSerializer() {
    }

    /**
     * Reads the stored data over {@code data}; empty when the folder has no level data.
     */
    public Optional<CloudLevelData> load(CloudLevelData data, Path folder) throws IOException {
        // A missing file is the normal case for a new level, so it gives an empty result rather
        // than an error.
        Path file = folder.resolve("level.dat");
        if (Files.notExists(file)) {
            return Optional.empty();
        }
        NbtMap tag;
        // The file must start with a compound tag, or the cast throws ClassCastException.
        try (InputStream input = Files.newInputStream(file); NBTInputStream reader = NbtUtils.createReaderLE(input)) {
            tag = (NbtMap) reader.readTag();
        }
        // Values are set on the caller's object, and that same object is returned.
        data.setName(tag.getString("LevelName"));
        data.setDimension(tag.getInt("Dimension"));
        data.setSeed(tag.getLong("RandomSeed"));
        data.setGenerator(tag.getString("Generator"));
        // GeneratorOptions is the only optional key; when it is absent the options become null,
        // matching save, which leaves the key out for null.
        data.setGeneratorOptions(tag.containsKey("GeneratorOptions") ? tag.getString("GeneratorOptions") : null);
        data.setSpawn(Vector3i.from(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ")));
        data.setTime(tag.getLong("Time"));
        data.setDaylightCycle(tag.getBoolean("doDaylightCycle"));
        return Optional.of(data);
    }

    public void save(CloudLevelData data, Path folder) throws IOException {
        // Key names must match the ones load reads, or the values are lost on reload.
        var tag = NbtMap.builder()
                .putString("LevelName", data.getName())
                .putInt("Dimension", data.getDimension())
                .putLong("RandomSeed", data.getSeed())
                .putString("Generator", data.getGenerator())
                .putInt("SpawnX", data.getSpawn().getX())
                .putInt("SpawnY", data.getSpawn().getY())
                .putInt("SpawnZ", data.getSpawn().getZ())
                .putLong("Time", data.getTime())
                .putBoolean("doDaylightCycle", data.isDaylightCycle());
        if (data.getGeneratorOptions() != null) {
            tag.putString("GeneratorOptions", data.getGeneratorOptions());
        }
        // The whole compound is encoded in memory first, so nothing is written when encoding
        // fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (NBTOutputStream writer = NbtUtils.createWriterLE(bytes)) {
            writer.writeTag(tag.build());
        }
        // The finished bytes go to level.dat in a single call.
        AtomicFiles.write(folder.resolve("level.dat"), bytes.toByteArray());
    }
}

/*
 * Reads and writes GZIP-compressed NBT whose root tag must be a compound.
 */
package org.dravavex.server.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NbtFiles {

    public static NbtMap readCompressed(Path path) throws IOException {
        try (var file = Files.newInputStream(path);
             var input = NbtUtils.createGZIPReader(file)) {
            // Any other root tag fails with an IOException naming the file.
            if (!(input.readTag() instanceof NbtMap data)) {
                throw new IOException("Stored NBT must contain a compound: " + path);
            }
            return data;
        }
    }

    public static byte[] encodeCompressed(NbtMap data) throws IOException {
        try (var bytes = new ByteArrayOutputStream()) {
            // The writer is closed before toByteArray so all of its compressed output has reached
            // the byte buffer.
            try (var output = NbtUtils.createGZIPWriter(bytes)) {
                output.writeTag(data);
            }
            return bytes.toByteArray();
        }
    }
}

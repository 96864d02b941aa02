/*
 * Parses just enough of a font file to return one string. It checks the version tag, walks the
 * table directory to find the 'name' table, then scans that table's records for full-name entries,
 * ranks them and decodes the best one. The file is opened read-only and closed on every path, and
 * the name is trimmed before the reader object is made.
 */
package com.md.stickerkade.utils.fontreader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a TrueType/OpenType font's full name (nameID 4 of the 'name' table). Any file that is
 * not such a font, or has no usable full name, gives an IOException.
 */
public class FontFileReader {
    private static final int NAME_ID_FULL_NAME = 4;

    private final String fullName;

    private FontFileReader(String fullName) {
        this.fullName = fullName;
    }

    public static FontFileReader readTTF(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            int version = file.readInt();
            if (version != 0x00010000 && version != 0x74727565 /* 'true' */ && version != 0x4F54544F /* 'OTTO' */) {
                throw new IOException("Not a TrueType font: " + path);
            }
            int numTables = file.readUnsignedShort();
            file.skipBytes(6); // searchRange, entrySelector, rangeShift
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                // The header takes 12 bytes and each directory record 16, so record i starts at 12
                // + 16i; the third record (i = 2) starts at byte 44. Each record holds a tag, then
                // checksum, offset and length.
                file.seek(12 + 16L * i);
                byte[] tag = new byte[4];
                file.readFully(tag);
                if ("name".equals(new String(tag, StandardCharsets.US_ASCII))) {
                    file.skipBytes(4); // checksum
                    // The mask reads the offset as unsigned 32-bit, so a high bit cannot make it
                    // negative and look like "not found".
                    nameOffset = file.readInt() & 0xFFFFFFFFL;
                    break;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("No name table: " + path);
            }
            String name = readFullName(file, nameOffset);
            // A blank name counts the same as a missing one.
            if (name == null || name.trim().isEmpty()) {
                throw new IOException("No full name: " + path);
            }
            return new FontFileReader(name.trim());
        }
    }

    /** Picks the best nameID 4 record: Windows US English, other Windows English, then Mac Roman English. */
    private static String readFullName(RandomAccessFile file, long tableOffset) throws IOException {
        file.seek(tableOffset);
        file.readUnsignedShort(); // format
        int count = file.readUnsignedShort();
        // The record offsets are counted from this storage start, which is itself counted from the
        // start of the table.
        long storage = tableOffset + file.readUnsignedShort();
        // Rank 0 means no candidate. Only a strictly higher rank replaces the best, so when ranks
        // tie, the first record read wins.
        int bestRank = 0;
        int bestPlatform = 0;
        int bestLength = 0;
        long bestOffset = 0;
        for (int i = 0; i < count; i++) {
            // Records follow a 6-byte table header and take 12 bytes each, so record i = 1 starts
            // at tableOffset + 18.
            file.seek(tableOffset + 6 + 12L * i);
            int platformId = file.readUnsignedShort();
            int encodingId = file.readUnsignedShort();
            int languageId = file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != NAME_ID_FULL_NAME) {
                continue;
            }
            int rank = 0;
            if (platformId == 3 && languageId == 0x0409) {
                rank = 4;
            } else if (platformId == 3 && (languageId & 0xFF) == 0x09) {
                rank = 3;
            } else if (platformId == 1 && encodingId == 0 && languageId == 0) {
                rank = 2;
            } else if (platformId == 3) {
                rank = 1;
            }
            if (rank > bestRank) {
                bestRank = rank;
                bestPlatform = platformId;
                bestLength = length;
                bestOffset = storage + offset;
            }
        }
        if (bestRank == 0) {
            return null;
        }
        byte[] bytes = new byte[bestLength];
        file.seek(bestOffset);
        file.readFully(bytes);
        // Only a Windows record or the Mac Roman English record can win, and Windows names are
        // stored as UTF-16 big-endian.
        if (bestPlatform == 3) {
            return new String(bytes, StandardCharsets.UTF_16BE);
        }
        // Mac Roman matches ASCII below 0x80; fall back to Latin-1 where the charset is missing.
        Charset macRoman = Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : StandardCharsets.ISO_8859_1;
        return new String(bytes, macRoman);
    }

    public String getFullName() {
        return fullName;
    }
}

/*
 * Finds the end-of-central-directory record and reads the central directory offset from it. It
 * then checks the signing block footer just before that offset and walks the block's id-value
 * pairs until it meets CHANNEL_ID. Every read is little-endian, and any failure to open or parse
 * gives null.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the channel a packaging tool wrote into the installed APK: the value with id 0x881155ff
 * in the APK signing block (v2 signature scheme).
 */
public class ChannelReader {
    private static final int CHANNEL_ID = 0x881155ff;

    /** The channel, or null when the APK carries none. */
    public static String getChannel(Context context) {
        try {
            RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
            try {
                return read(apk);
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(RandomAccessFile apk) throws Exception {
        // end of central directory: 22 bytes plus a comment of up to 64 KB
        long eocd = -1;
        // Scans backward from the last place the 22-byte record fits, over at most 65535 more
        // bytes of comment; the signature is stored little-endian, hence the byte reverse.
        for (long p = apk.length() - 22; p >= 0 && p >= apk.length() - 22 - 0xffff; p--) {
            apk.seek(p);
            if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                eocd = p;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        apk.seek(eocd + 16);
        // Offset 16 of the record holds the central directory's start as an unsigned 32-bit value,
        // so it is masked into a long.
        long centralDir = Integer.reverseBytes(apk.readInt()) & 0xffffffffL;
        // the block ends with its size (8 bytes) and the magic "APK Sig Block 42" (16 bytes)
        ByteBuffer footer = readAt(apk, centralDir - 24, 24);
        long blockSize = footer.getLong();
        if (footer.getLong() != 0x20676953204b5041L || footer.getLong() != 0x3234206b636f6c42L) {
            return null;
        }
        // The size counts the pairs, the trailing size and the magic, so the pairs start blockSize
        // bytes before the central directory and span blockSize - 24: a size of 4096 gives 4072
        // bytes.
        ByteBuffer pairs = readAt(apk, centralDir - blockSize, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            // Each pair's length covers its 4-byte id and its value, so the value takes length - 4
            // bytes.
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_ID) {
                return new String(value, "UTF-8");
            }
        }
        return null;
    }

    private static ByteBuffer readAt(RandomAccessFile apk, long offset, int size) throws Exception {
        byte[] b = new byte[size];
        apk.seek(offset);
        apk.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}

/*
 * Wraps the bytes in a ByteBuffer whose position moves forward with each read, so fields must be
 * read in exactly the order they were written. Reading past the end throws
 * BufferUnderflowException. ByteBuffer defaults to big-endian, which gives the high-byte-first
 * ints and floats.
 */
package com.ui;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads binary records from bytes, in order: a byte; a boolean as one byte, not 0 for true; ints
 * and floats as 4 bytes, high byte first; a var int as 7 bits a byte, low bits first, the top bit
 * set while more bytes follow; a string as its UTF-8 length in a var int, then its UTF-8 bytes. A
 * record with a tag starts with its tag byte.
 */
class DataReader {
    private final ByteBuffer buffer;

    DataReader(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes);
    }

    /** Reads the record's tag and refuses a record of another tag. */
    void checkTag(int version, int tag) {
        int found = buffer.get();
        if (found != tag)
            throw new GdxRuntimeException("Record tag " + tag + " expected (format version " + version
                    + "), found " + found);
    }

    byte readByte() {
        return buffer.get();
    }

    boolean readBoolean() {
        return buffer.get() != 0;
    }

    int readInt() {
        return buffer.getInt();
    }

    float readFloat() {
        return buffer.getFloat();
    }

    int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int part = buffer.get();
            // The byte read is signed, but masking with 0x7F and testing 0x80 look only at the low
            // bits, so sign extension does no harm. For example, bytes 0xAC 0x02 give 44, then 2
            // shifted by 7 is 256, for a total of 300.
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0)
                return value;
        }
    }

    String readString() {
        // The length counts UTF-8 bytes, not characters, so a string of two 2-byte characters has
        // length 4.
        byte[] bytes = new byte[readVarInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

// Stand-in for the game's packet byte buffer (intermediary class_2540): bytes written, then read back in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public final class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] readable;
    private int readerIndex;

    /** Host: an empty buffer. */
    public class_2540() {}

    /** Writes an int in the variable-length form (7 bits a byte, low bits first). */
    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /** Reads an int written by {@link #method_10804}. */
    public int method_10816() {
        if (readable == null || readable.length != out.size()) readable = out.toByteArray();
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (readerIndex >= readable.length) throw new IndexOutOfBoundsException("Buffer has no more bytes");
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readable[readerIndex++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
}

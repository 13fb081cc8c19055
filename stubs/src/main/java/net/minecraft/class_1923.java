// Stand-in for the game's chunk position (intermediary class_1923): a 16 x 16 column by its chunk x/z.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    /** The chunk holding the block position. */
    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** The chunk packed by {@link #method_8331}. */
    public class_1923(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** Packs a chunk x/z into one long. */
    public static long method_8331(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }

    /** The chunk's lowest block x. */
    public int method_8326() { return field_9181 << 4; }

    /** The chunk's lowest block z. */
    public int method_8328() { return field_9180 << 4; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
    @Override public int hashCode() { return Long.hashCode(method_8331(field_9181, field_9180)); }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}

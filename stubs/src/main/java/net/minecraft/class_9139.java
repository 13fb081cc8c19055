// Stand-in for the game's packet codec (intermediary class_9139): writes a value to a buffer and reads it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    /** Host: writes the value to the buffer. */
    void encode(B buf, V value);

    /** Host: reads a value from the buffer. */
    V decode(B buf);

    /** A codec from a writer taking the value first, and a reader. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> writer, Function<B, V> reader) {
        return new class_9139<>() {
            @Override public void encode(B buf, V value) { writer.accept(value, buf); }
            @Override public V decode(B buf) { return reader.apply(buf); }
        };
    }

    /** A codec that writes nothing and always reads {@code value}. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override public void encode(B buf, V v) {}
            @Override public V decode(B buf) { return value; }
        };
    }
}

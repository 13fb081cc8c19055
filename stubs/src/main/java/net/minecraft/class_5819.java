// Stand-in for the game's random source (intermediary class_5819).
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random = new Random();

    public double method_43058() { return random.nextDouble(); }

    /** A random source with this seed. */
    public static class_5819 method_43049(long seed) {
        class_5819 source = new class_5819();
        source.random.setSeed(seed);
        return source;
    }
}

// Stand-in for the game's world properties (intermediary class_5217): its spawn point type.
package net.minecraft;

public interface class_5217 {
    /** A world spawn: a dimension and a block position. */
    final class class_12064 {
        private final class_4208 pos;

        private class_12064(class_4208 pos) { this.pos = pos; }

        /** A spawn at the position (the stand-in's worlds keep no spawn facing). */
        public static class_12064 method_74895(class_5321<class_1937> dimension, class_2338 pos, float yaw, float pitch) {
            return new class_12064(new class_4208(dimension, pos));
        }

        /** Host: the block position. */
        class_2338 pos() { return pos.comp_2208(); }
    }
}

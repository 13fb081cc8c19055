// Stand-in for the game's font description (intermediary class_11719): which font draws a text.
package net.minecraft;

public interface class_11719 {
    /** A font loaded from a resource id. */
    final class class_11721 implements class_11719 {
        private final class_2960 id;

        public class_11721(class_2960 id) { this.id = id; }
    }
}

// Stand-in for the game's world access (intermediary class_1936).
package net.minecraft;

public interface class_1936 extends class_4538 {
    /** The block entity at the position, or null. */
    class_2586 method_8321(class_2338 pos);
}

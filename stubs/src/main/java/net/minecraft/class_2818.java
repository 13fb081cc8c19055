// Stand-in for the game's world chunk (intermediary class_2818); the stand-in's worlds keep blocks in one map.
package net.minecraft;

public class class_2818 {
    final int x;
    final int z;

    class_2818(int x, int z) {
        this.x = x;
        this.z = z;
    }
}

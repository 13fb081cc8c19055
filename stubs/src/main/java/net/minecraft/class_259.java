// Stand-in for the game's voxel shape factory (intermediary class_259).
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    /** A full block, 0..1 on each axis. */
    public static class_265 method_1077() { return FULL_CUBE; }
}

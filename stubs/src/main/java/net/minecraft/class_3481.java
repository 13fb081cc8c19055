// Stand-in for the game's block tags (intermediary class_3481); the stand-in's blocks belong to none.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60655("minecraft", "leaves"));

    private class_3481() {}
}

// Stand-in for the game's block tags (intermediary class_3481); the stand-in's blocks belong to none.
// Tags whose callers only test membership are named by their fields.
package net.minecraft;

/**
 * Holds ten block tag keys as constants, each built once from a minecraft id.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60655("minecraft", "leaves"));
    public static final class_6862<class_2248> field_16584 = new class_6862<>(class_2960.method_60655("minecraft", "field_16584"));
    public static final class_6862<class_2248> field_25147 = new class_6862<>(class_2960.method_60655("minecraft", "field_25147"));
    public static final class_6862<class_2248> field_15504 = new class_6862<>(class_2960.method_60655("minecraft", "field_15504"));
    public static final class_6862<class_2248> field_15495 = new class_6862<>(class_2960.method_60655("minecraft", "field_15495"));
    public static final class_6862<class_2248> field_15487 = new class_6862<>(class_2960.method_60655("minecraft", "field_15487"));
    public static final class_6862<class_2248> field_16443 = new class_6862<>(class_2960.method_60655("minecraft", "field_16443"));
    public static final class_6862<class_2248> field_15501 = new class_6862<>(class_2960.method_60655("minecraft", "field_15501"));
    public static final class_6862<class_2248> field_15500 = new class_6862<>(class_2960.method_60655("minecraft", "field_15500"));
    public static final class_6862<class_2248> field_15492 = new class_6862<>(class_2960.method_60655("minecraft", "field_15492"));

    private class_3481() {}
}

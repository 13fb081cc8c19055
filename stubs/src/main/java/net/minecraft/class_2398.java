// Stand-in for the game's particle types (intermediary class_2398).
package net.minecraft;

/**
 * Unlike the game's particle list, these types are never registered.
 */
public final class class_2398 {
    public static final class_2400 field_11248 = new class_2400();
    public static final class_2400 field_11251 = new class_2400();
    public static final class_2400 field_28013 = new class_2400();
    public static final class_2400 field_29645 = new class_2400();
    public static final class_2396<class_2388> field_11217 = new class_2396<>();

    private class_2398() {}
}

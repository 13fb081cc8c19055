// Stand-in for the game's item component types (intermediary class_9334).
package net.minecraft;

public final class class_9334 {
    /** The stack's custom name. */
    public static final class_9331<class_2561> field_49631 = new class_9331<>();
    /** The stack's custom data. */
    public static final class_9331<class_9279> field_49628 = new class_9331<>();
    /** The stack's tooltip lines. */
    public static final class_9331<class_9290> field_49632 = new class_9331<>();
    /** Whether the stack shows the enchantment glint. */
    public static final class_9331<Boolean> field_49641 = new class_9331<>();
    /** Where a compass points. */
    public static final class_9331<class_9291> field_49614 = new class_9331<>();
    /** The profile whose skin a player head shows. */
    public static final class_9331<class_9296> field_49617 = new class_9331<>();

    private class_9334() {}
}

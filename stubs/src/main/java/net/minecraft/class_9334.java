// Stand-in for the game's item component types (intermediary class_9334).
package net.minecraft;

public final class class_9334 {
    /** The stack's custom name. */
    public static final class_9331<class_2561> field_49631 = new class_9331<>();
    /** The profile whose skin a player head shows. */
    public static final class_9331<class_9296> field_49617 = new class_9331<>();

    private class_9334() {}
}

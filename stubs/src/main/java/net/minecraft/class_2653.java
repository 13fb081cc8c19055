// Stand-in for the game's screen slot update packet (intermediary class_2653).
package net.minecraft;

public class class_2653 implements class_2596<Object> {
    private final int syncId;
    private final int slot;
    private final class_1799 stack;

    /**
     * Drops the revision, which the game's packet keeps.
     */
    public class_2653(int syncId, int revision, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.slot = slot;
        this.stack = stack;
    }

    @Override public String toString() { return "slot " + syncId + "/" + slot + " = " + stack.method_7947() + " " + stack.name(); }
}

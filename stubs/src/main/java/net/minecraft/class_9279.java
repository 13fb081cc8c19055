// Stand-in for the game's custom data item component (intermediary class_9279): an NBT compound on a stack.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) { this.nbt = nbt; }

    /** The component holding a copy of the compound. */
    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.copy()); }

    /** A copy of the compound. */
    public class_2487 method_57461() { return nbt.copy(); }
}

// Stand-in for the game's screen handler (intermediary class_1703): the server side of an open
// screen. Its slots are those of its inventories in order; a plain click swaps the cursor's stack
// with the slot's, and closing puts what is left on the cursor into the player's inventory.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    /** The inventories whose slots this screen shows, in slot order. */
    final List<class_1263> inventories = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    /** The screen's id on the player's connection. */
    public final int field_7763;
    private int revision;

    protected class_1703(class_3917<?> type, int syncId) { this.field_7763 = syncId; }

    /** The next revision of the screen's contents (sent with slot updates). */
    public int method_37422() { return ++revision; }

    /** A click on a slot: a plain click swaps the cursor's stack with the slot's. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType != class_1713.field_7790 || slotIndex < 0) return;
        int slot = slotIndex;
        for (class_1263 inv : inventories) {
            if (slot < inv.method_5439()) {
                class_1799 taken = inv.method_5438(slot);
                inv.method_5447(slot, cursor);
                cursor = taken;
                return;
            }
            slot -= inv.method_5439();
        }
    }

    /** A shift-click: moves the slot's stack to the other inventory; returns what is left. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** Whether the player may keep this screen open. */
    public abstract boolean method_7597(class_1657 player);

    /** Host: the stack in slot {@code index} (this screen's slots, then the player's inventory). */
    public class_1799 slotStack(int index) {
        for (class_1263 inv : inventories) {
            if (index < inv.method_5439()) return inv.method_5438(index);
            index -= inv.method_5439();
        }
        throw new IndexOutOfBoundsException("slot " + index);
    }

    /** The screen closes: the cursor's stack goes into the first free slot of the player's inventory. */
    void closed(class_1657 player) {
        if (cursor.method_7960()) return;
        player.method_31548().method_7394(cursor);
        cursor = class_1799.field_8037;
    }
}

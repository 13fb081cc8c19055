// Stand-in for the game's chest screen handler (intermediary class_1707): a chest inventory of
// 9 x rows slots, then the player's inventory.
package net.minecraft;

public abstract class class_1707 extends class_1703 {
    protected class_1707(class_3917<?> type, int syncId, class_1661 playerInv, class_1263 inv, int rows) {
        super(type, syncId);
        inventories.add(inv);
        inventories.add(playerInv);
    }
}

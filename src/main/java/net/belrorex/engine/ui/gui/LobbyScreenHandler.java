package net.belrorex.engine.ui.gui;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Inner {@link class_1707} that owns slot dispatch. We override
 * {@link #method_7593} to ignore clicks outside [0,menuSize) and run the
 * registered handler for clicks inside it.
 *
 * <p>Clicks never move items, and shift-click transfers return an empty stack,
 * so the menu items stay fixed.
 */
public final class LobbyScreenHandler extends class_1707 {

    private final Map<Integer, Consumer<class_3222>> handlers;
    private final int menuSize;

    public LobbyScreenHandler(class_3917<?> type, int syncId, class_1661 playerInv, class_1263 inv,
                              int rows, Map<Integer, Consumer<class_3222>> handlers) {
        super(type, syncId, playerInv, inv, rows);
        this.handlers = handlers;
        // Click indices at or above this value are outside the menu inventory and are ignored.
        this.menuSize = inv.method_5439();
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Super is never called, so no click moves any item, inside the menu or outside it.
        if (slotIndex < 0 || slotIndex >= menuSize) return;

        // Slots without a handler, such as placeholders, do nothing when clicked.
        Consumer<class_3222> handler = handlers.get(slotIndex);
        // Handlers run only for class_3222 players; any other player type is ignored.
        if (handler != null && player instanceof class_3222 serverPlayer) {
            try {
                handler.accept(serverPlayer);
            } catch (Throwable t) {
                // never let a misbehaving handler propagate out of the click
                t.printStackTrace();
            }
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Shift-click: never move items in or out of the menu.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always true, so nothing here closes the menu.
        return true;
    }

}

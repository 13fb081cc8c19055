package net.belrorex.engine.ui.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent builder for a generic 9xN chest lobby menu.
 *
 * <p>The menu is rebuilt fresh on every {@link #open} call, so icons added via
 * later {@link #put} calls show up the next time the menu is opened. Each
 * builder method returns this same instance.
 */
public final class LobbyMenu {

    /**
     * Indexed by row count; the constructor's 1-6 check keeps TYPES[rows] non-null.
     */
    private static final class_3917<class_1707>[] TYPES = buildTypeTable();
    /** Chest menu types indexed by row count; index 0 is unused. */
    @SuppressWarnings("unchecked")
    private static class_3917<class_1707>[] buildTypeTable() {
        var arr = new class_3917[7];
        arr[1] = class_3917.field_18664;
        arr[2] = class_3917.field_18665;
        arr[3] = class_3917.field_17326;
        arr[4] = class_3917.field_18666;
        arr[5] = class_3917.field_18667;
        arr[6] = class_3917.field_17327;
        return arr;
    }

    private final int rows;
    private final class_2561 title;
    private final class_1799[] icons;
    private final Map<Integer, Consumer<class_3222>> handlers;

    private LobbyMenu(int rows, class_2561 title) {
        if (rows < 1 || rows > 6) throw new IllegalArgumentException("rows must be 1-6 inclusive, got " + rows);
        this.rows = rows;
        this.title = title;
        // Nine slots per row, so 3 rows give 27 slots numbered 0-26.
        this.icons    = new class_1799[rows * 9];
        this.handlers = new HashMap<>();
    }

    public static LobbyMenu rows(int rows, @NotNull class_2561 title) {
        return new LobbyMenu(rows, title);
    }

    /** Places an icon at {@code slot} (0-indexed) and registers a click handler. */
    public LobbyMenu put(int slot, @NotNull class_1799 icon, @NotNull class_2561 displayName,
                         @NotNull Consumer<class_3222> onClick) {
        if (slot < 0 || slot >= icons.length)
            throw new IndexOutOfBoundsException("slot " + slot + " out of [0," + icons.length + ")");
        class_1799 named = icon.method_7972();
        named.method_57379(class_9334.field_49631, displayName);
        icons[slot] = named;
        // A second put on the same slot replaces both the icon and the handler.
        handlers.put(slot, onClick);
        return this;
    }

    /** Places a display-only icon (no click handler). */
    public LobbyMenu placeholder(int slot, @NotNull class_1799 icon, @NotNull class_2561 displayName) {
        class_1799 named = icon.method_7972();
        named.method_57379(class_9334.field_49631, displayName);
        if (slot < 0 || slot >= icons.length)
            throw new IndexOutOfBoundsException("slot " + slot + " out of [0," + icons.length + ")");
        icons[slot] = named;
        // A handler left by an earlier put on this slot goes, so the icon stays display-only.
        handlers.remove(slot);
        return this;
    }

    /** Opens this menu for {@code player}. */
    public void open(@NotNull class_3222 player) {
        // Each open builds a fresh factory, so icons and handlers added since the last open are
        // included.
        class_3908 factory = buildFactory();
        player.method_17355(factory);
    }

    private class_3908 buildFactory() {
        // Build a SimpleInventory snapshot every time so subsequent open() calls
        // see the latest icon set without re-mutating shared state.
        class_1277 inv = new class_1277(icons.length);
        for (int i = 0; i < icons.length; i++) {
            // Empty slots are left unset; every stored icon goes through method_7972 again for
            // this inventory.
            if (icons[i] != null) inv.method_5447(i, icons[i].method_7972());
        }
        // Copied so that later put calls don't change the handlers seen by a menu that is already
        // open.
        Map<Integer, Consumer<class_3222>> handlersSnapshot = new HashMap<>(handlers);
        class_3917<class_1707> type = TYPES[rows];
        // A local copy means the lambda captures only the row count and not this builder.
        int rowsFinal = rows;
        return new class_747(
                (syncId, playerInv, player) -> createHandler(type, syncId, playerInv, inv, rowsFinal, handlersSnapshot),
                title);
    }

    private static class_1703 createHandler(class_3917<class_1707> type, int syncId, class_1661 playerInv,
                                            class_1263 inv, int rows,
                                            Map<Integer, Consumer<class_3222>> handlers) {
        return new LobbyScreenHandler(type, syncId, playerInv, inv, rows, handlers);
    }

}

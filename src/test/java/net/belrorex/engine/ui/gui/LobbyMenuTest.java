/*
 * Opens a three-row menu for one joined player with a single item in slot 11 that carries a click
 * handler, then clicks that slot. The test checks three things: the screen line names the title
 * and the slot, the click passes the clicking player to the handler, and the item stays in the
 * open screen and is never found in the player's inventory afterwards.
 */
package net.belrorex.engine.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

class LobbyMenuTest {

    @Test
    void aClickRunsTheSlotsHandlerAndTheItemStaysInTheMenu(@TempDir Path dir) {
        Host host = new Host(dir);
        class_3222 alice = host.join("alice");
        List<String> clicks = new ArrayList<>();
        LobbyMenu.rows(3, class_2561.method_43470("Oyunlar"))
                .put(11, new class_1799(class_1802.field_8251), class_2561.method_43470("Parkur"),
                        p -> clicks.add(p.method_7334().name()))
                .open(alice);
        // The host records each screen it sends as one text line, so the last entry received is
        // the menu that was just opened.
        assertEquals("screen: Oyunlar | 11: Parkur", alice.received.get(alice.received.size() - 1));

        host.clickSlot(alice, 11);
        assertEquals(List.of("alice"), clicks);
        assertEquals("Parkur", alice.openScreen().slotStack(11).name());
        host.closeScreen(alice);

        class_1661 inventory = alice.method_31548();
        // Scans every inventory slot, because a click that moved the item out of the menu would
        // leave it in one of them.
        for (int i = 0; i < inventory.method_5439(); i++) {
            assertNotEquals(class_1802.field_8251, inventory.method_5438(i).method_7909());
        }
    }
}

/*
 * Spawns NPCs directly through NpcService. Each NPC is a server player at the given position, with
 * a hologram 2.2 blocks above it. It joins without a chat announcement and shows as unlisted in
 * player info. Interacting runs the coming_soon behaviour once. A second NPC next to the first
 * leaves both holograms in place. setLabel puts the label on the hologram's first line. remove
 * takes away the player entry, the entity and the hologram.
 */
package net.belrorex.engine.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.npc.behavior.ComingSoonBehavior;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

class NpcServiceTest {

    @Test
    void spawnedNpcStandsUnlistedAndSilentRunsItsBehaviourAndGoesAway(@TempDir Path dir) {
        Host host = new Host(dir);
        class_3218 world = host.server.method_30002();
        NpcBehaviorRegistry behaviors = new NpcBehaviorRegistry();
        behaviors.register(ComingSoonBehavior.create());
        NpcService npcs = new NpcService(behaviors);
        class_3222 alice = host.join("alice");

        NpcService.Tracked npc = npcs.spawn(host.server, world, new class_243(3.5, 64, 4.5), 90f, 0f, "Guide", "coming_soon");
        // Bob joins after the NPC. His join message and info packet are the contrast for the
        // silent, unlisted NPC.
        host.join("bob");

        assertTrue(host.server.method_3760().method_14571().contains(npc.npc()));
        assertEquals("(3.5, 64.0, 4.5)", npc.npc().method_73189().toString());
        assertTrue(world.entities().contains(npc.hologram()));
        // The hologram stands 2.2 above the NPC's feet: 64.0 + 2.2 = 66.2, on the same x and z.
        assertEquals("(3.5, 66.2, 4.5)", npc.hologram().method_73189().toString());
        assertTrue(npc.hologram().text().getString().contains("Yak\u0131nda"));
        assertFalse(alice.received.contains("chat: Guide joined the game"), alice.received.toString());
        assertTrue(alice.received.contains("chat: bob joined the game"));
        assertTrue(alice.received.contains("packet: player info Guide unlisted"), alice.received.toString());
        assertTrue(alice.received.contains("packet: player info bob"));

        host.interact(alice, npc.npc());
        // One interaction produces exactly one action bar message from the behaviour.
        assertEquals(1, alice.received.stream().filter(l -> l.startsWith("actionbar: ") && l.contains("geliyor")).count());

        NpcService.Tracked neighbour = npcs.spawn(host.server, world, new class_243(4.5, 64, 4.5), 0f, 0f, "Shop", "coming_soon");
        // A neighbour one block away neither replaces nor removes the first NPC's hologram.
        assertTrue(world.entities().contains(npc.hologram()) && world.entities().contains(neighbour.hologram()));

        assertTrue(npcs.setLabel(npc.npc().method_5667(), "Market"));
        // The new label becomes the first line, with the behaviour text following after the line
        // break.
        assertTrue(npc.hologram().text().getString().startsWith("Market\n"));

        assertTrue(npcs.remove(host.server, npc.npc().method_5667()));
        assertFalse(host.server.method_3760().method_14571().contains(npc.npc()));
        assertFalse(world.entities().contains(npc.npc()));
        assertFalse(world.entities().contains(npc.hologram()));
    }
}

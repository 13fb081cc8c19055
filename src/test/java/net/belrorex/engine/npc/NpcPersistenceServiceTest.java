/*
 * Spawns an NPC on one host, then starts a second host on the same directory. The NPC must come
 * back exactly once, with its skin texture and its label. start wires the NPC services: one
 * coming_soon behaviour, a single skin named steve, and persistence that restores saved NPCs
 * before returning.
 */
package net.belrorex.engine.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.npc.behavior.ComingSoonBehavior;
import net.belrorex.engine.npc.skin.Skin;
import net.belrorex.engine.npc.skin.SkinRegistry;
import net.minecraft.class_243;

class NpcPersistenceServiceTest {

    /** A server's NPC services as the platform wires them. */
    private static NpcService start(Host host) {
        NpcBehaviorRegistry behaviors = new NpcBehaviorRegistry();
        behaviors.register(ComingSoonBehavior.create());
        SkinRegistry skins = new SkinRegistry();
        // This texture value is what the restored NPC's profile must carry under "textures".
        skins.put(new Skin("steve", "dGV4dHVyZXM=", null));
        NpcService npcs = new NpcService(behaviors);
        npcs.setSkinRegistry(skins);
        NpcPersistenceService persistence = new NpcPersistenceService(host.server, behaviors, npcs);
        npcs.setPersistence(persistence);
        persistence.restoreAll();
        return npcs;
    }

    @Test
    void spawnedNpcComesBackOnceAfterARestartWithSkinAndLabel(@TempDir Path dir) {
        Host first = new Host(dir);
        start(first).spawn(first.server, first.server.method_30002(), new class_243(1, 64, 1), 0f, 0f,
                "Guide", "coming_soon", "steve", "Market");
        // The spawn has already written npcs.json under belrorex-data, with no shutdown of the
        // first host.
        assertTrue(Files.exists(dir.resolve("belrorex-data/npcs.json")));

        Host second = new Host(dir);
        NpcService npcs = start(second);
        // start already restored once. Restoring again through a second persistence service must
        // not add a duplicate, so the counts below stay at 1.
        new NpcPersistenceService(second.server, npcs.behaviors(), npcs).restoreAll();

        assertEquals(1, npcs.activeNpcs().size());
        NpcService.Tracked npc = npcs.activeNpcs().iterator().next();
        assertEquals("steve", npc.skinName());
        assertEquals("dGV4dHVyZXM=", npc.npc().method_7334().properties().get("textures").iterator().next().value());
        assertTrue(npc.hologram().text().getString().startsWith("Market\n"));
        // The server's player list holds one entry, the NPC itself, so the NPC was not spawned
        // twice.
        assertEquals(1, second.server.method_3760().method_14571().size());
    }
}

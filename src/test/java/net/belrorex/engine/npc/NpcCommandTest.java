/*
 * Runs /npc end to end on a started host. Skins come from a local skin server that serves one PNG
 * named Steve; its address goes into the belrorex.skinApi property before the host starts.
 * Non-operators must not see the command, and an unknown behaviour is refused. The test then
 * spawns and lists an NPC, imports a skin for a missing and an existing user, assigns the skin,
 * deletes it, and removes the NPC.
 */
package net.belrorex.engine.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import host.SkinServer;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_3222;

/** /npc as an operator runs it, with skins from the local skin lookup. */
class NpcCommandTest {

    /**
     * The most recent message a player received. Every command reply is checked through it.
     */
    static String last(class_3222 p) { return p.received.get(p.received.size() - 1); }

    @Test
    void spawnListRemoveAndSkins(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("skins"));
        // Four bytes that begin a PNG file, so the server has a file to serve for Steve.
        Files.write(dir.resolve("skins/Steve.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        System.setProperty("belrorex.skinApi", new SkinServer(dir.resolve("skins")).url());
        Host host = Host.start(dir.resolve("run"));
        NpcService npcs = BelrorexPlatform.get().services().get(NpcService.class);
        class_3222 admin = host.join("admin");
        class_3222 alice = host.join("alice");
        host.op(admin);

        host.command(alice, "/npc list");
        // To a non-operator, /npc is an unknown command rather than a refused one.
        assertTrue(last(alice).contains("Unknown command"));
        host.command(admin, "/npc spawn nope");
        assertTrue(last(admin).contains("Bilinmeyen davranış: nope"));
        host.command(admin, "/npc spawn coming_soon");
        assertEquals(1, npcs.activeNpcs().size());
        // NPCs are addressed by the first 8 characters of their UUID in list, skin set and remove.
        String id = npcs.activeNpcs().iterator().next().npc().method_5667().toString().substring(0, 8);
        host.command(admin, "/npc list");
        assertTrue(last(admin).startsWith("chat: §f" + id + " §7coming_soon §ecoming_soon"), last(admin));

        host.command(admin, "/npc skin import steve nobody");
        // The import reply arrives later, so the test ticks until it shows, up to 2000 ticks. A
        // missing user gets a not-found reply.
        host.tickUntil(() -> last(admin).contains("Kullanıcı bulunamadı"), 2000);
        host.command(admin, "/npc skin import steve Steve");
        host.tickUntil(() -> last(admin).contains("kaydedildi"), 2000);
        host.command(admin, "/npc skin list");
        assertTrue(String.join("\n", admin.received).contains("steve"));
        host.command(admin, "/npc skin set " + id + " steve");
        assertTrue(last(admin).contains("steve§a olarak güncellendi"), last(admin));
        // The NPC now carries the imported skin's name.
        assertEquals("steve", npcs.activeNpcs().iterator().next().skinName());
        // The skin itself is deleted after it has been assigned.
        host.command(admin, "/npc skin remove steve");
        assertTrue(last(admin).contains("silindi"));

        host.command(admin, "/npc remove " + id);
        assertTrue(last(admin).contains("NPC silindi"));
        assertEquals(0, npcs.activeNpcs().size());
    }
}

/*
 * Runs LavaRising through the platform on two maps centred on (8, -8) with a size of 24, and the
 * lava rises every 20 ticks. All tests share one server and queue service, started once in
 * start(). The tests cover the lobby NPC menu queueing for either variant, arena and open-world
 * setup through grace, prep and the layer-by-layer rise, elimination and rewards followed by the
 * return to the hub, and the operator command that changes grace and the rise interval of live
 * matches.
 */
package net.belrorex.lavarising;

import static net.belrorex.lavarising.LavaRisingMatches.assertInOrder;
import static net.belrorex.lavarising.LavaRisingMatches.chat;
import static net.belrorex.lavarising.LavaRisingMatches.queueUp;
import static net.belrorex.lavarising.LavaRisingMatches.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import host.Host;
import net.belrorex.engine.core.GameLifecycle;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.modes.lavarising.LavaRisingGame;
import net.belrorex.modes.lavarising.LavaRisingPhase;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/** LavaRising as the platform joins it: maps centred on (8, -8), 24 wide; the lava rises every 20 ticks. */
class LavaRisingMinigameTest {

    @TempDir static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The centre and size set here are the ones the spawn and border checks expect.
        // arenaPrepSeconds is the V2 prep time that passes before its lava starts rising.
        LavaRisingMatches.start(dir, "{\"centerX\": 8, \"centerZ\": -8, \"defaultSize\": 24}",
                "{\"riseIntervalTicks\": 20, \"arenaPrepSeconds\": 3}", "ash_valley", "volcano_peak");
        host = LavaRisingMatches.host;
        queue = LavaRisingMatches.queue;
    }

    static Host host;
    static QueueService queue;

    /**
     * Reads the block type from the block state at a position.
     */
    static class_2248 block(class_3218 world, int x, int y, int z) {
        return world.method_8320(new class_2338(x, y, z)).method_26204();
    }

    @Test
    void theLobbyNpcsMenuQueuesForEitherVariantOnARandomOrAChosenMap() {
        class_3222 ada = host.join("ada");
        class_3222 ben = host.join("ben");
        host.op(ada);
        host.command(ada, "/npc spawn lavarising_lobby");
        // The spawn command returns no handle, so the NPC is looked up by its name in the hub
        // world.
        class_1297 npc = host.server.method_30002().entities().stream()
                .filter(e -> e.method_5477().getString().equals("lavarising_lobby")).findFirst().orElseThrow();

        host.interact(ada, npc);
        // The menu offers a random-map entry and a map-pick entry for each variant, in slots 11,
        // 15, 29 and 33. Slot 11 queues straight into lavarising_1.
        assertEquals("screen: Lav Yükseliyor | 11: §eV1 Arena — Rastgele Harita | 15: §aV1 Arena — Harita Seç"
                + " | 29: §eV2 Açık Dünya — Rastgele Harita | 33: §aV2 Açık Dünya — Harita Seç", ada.received.getLast());
        host.clickSlot(ada, 11);
        assertTrue(queue.getLobby("lavarising_1").players.contains(ada.method_5667()));
        assertTrue(chat(ada).getLast().endsWith("Arena sırasına katıldın §7(1/16)"));

        host.interact(ben, npc);
        host.clickSlot(ben, 33);
        String selector = ben.received.getLast();
        assertTrue(selector.startsWith("screen: V2 Açık Dünya — Harita Seç | ") && selector.contains("§aAsh Valley"), selector);
        // The selector's slot numbers depend on the loaded map list, so the Volcano Peak slot is
        // read from the rendered screen line rather than fixed.
        Matcher slot = Pattern.compile("(\\d+): §aVolcano Peak").matcher(selector);
        assertTrue(slot.find());
        host.clickSlot(ben, Integer.parseInt(slot.group(1)));
        assertTrue(queue.getLobby("lavarising_2").players.contains(ben.method_5667()));
        assertInOrder(ben.received, "Açık Dünya sırasına katıldın §7(1/16) §7— Harita: §fvolcano_peak",
                "Volcano Peak §7haritası seçildi.", "screen: closed");

        // Both players leave their queues so the shared lobbies hold no one when the later tests
        // queue.
        queue.leaveQueue(ada.method_5667());
        queue.leaveQueue(ben.method_5667());
    }

    @Test
    void aMatchSetsUpItsArenaKitAndSpawnCountsDownTheGraceAndTheLavaRisesLayerByLayer() {
        // Grace is set to 2 minutes, which is 2400 ticks at 20 ticks a second; that is why the
        // test ticks 2400 below before expecting V1 to be RISING.
        host.command("/lavarising grace 2");
        class_3222 cat = queueUp("lavarising_1", "cat", "dan").get(0);
        // Two players on each variant start one V1 arena match, holding cat, and one V2 open-world
        // match, holding fay.
        class_3222 fay = queueUp("lavarising_2", "eve", "fay").get(1);
        LavaRisingGame v1 = started(cat);
        LavaRisingGame v2 = started(fay);
        class_3218 arena = cat.method_51469();
        class_3218 openWorld = fay.method_51469();

        assertNotSame(host.server.method_30002(), arena);
        assertFalse(arena.method_64395().get(class_1928.field_19390));
        assertTrue(arena.method_64395().get(class_1928.field_20635) && arena.method_64395().get(class_1928.field_19395));
        assertFalse(host.server.method_30002().method_64395().get(class_1928.field_20635));
        assertSame(class_1267.field_5802, host.server.difficulty());
        assertEquals("24 minecraft:cooked_beef", cat.method_31548().method_5438(0).toString());
        assertEquals(class_1934.field_9215, cat.gameMode());
        // The spawn is the centre (8, -8) moved half a block to the middle of that block, at
        // height 101.
        assertEquals("(8.5, 101.0, -7.5)", cat.method_73189().toString());
        // The border centre gets the same half-block offset, and its size is the configured 24.
        // The V2 world still keeps its wide default border at this point.
        assertEquals("world border center (8.5, -7.5) size 24.0 (0.0, 0.5, 5)", arena.method_8621().toString());
        assertTrue(cat.received.contains("packet: world border center (8.5, -7.5) size 24.0 (0.0, 0.5, 5)"));
        assertEquals(6.0E7, openWorld.method_8621().size());

        // Two different blocks are placed beside the centre at y 0. The checks below show that the
        // rise replaces the one at x 9 and keeps the one at x 8.
        arena.setBlock(new class_2338(8, 0, -8), class_2246.field_10201.method_9564());
        arena.setBlock(new class_2338(9, 0, -8), class_2246.field_10382.method_9564());
        // Fay is moved far outside the arena so that the prep phase can be seen bringing her back
        // to the arena spawn.
        host.move(fay, 60, 101, 60);
        host.tick(2400);
        assertInOrder(chat(cat), "§e1 dakika §rsonra", "§c10 saniye §rsonra", "§e5§r...", "§e4§r...", "§e3§r...",
                "§e2§r...", "§e1§r...", "LAV YÜKSELMEYE BAŞLADI! §r§4§l⚔ PVP AÇIK!");
        assertEquals(LavaRisingPhase.RISING, v1.lavaPhase());
        assertEquals(LavaRisingPhase.ARENA_PREP, v2.lavaPhase());
        assertTrue(fay.received.contains("packet: world border center (8.5, -7.5) size 24.0 (0.0, 0.5, 5)"));
        assertEquals("(8.5, 101.0, -7.5)", fay.method_73189().toString());
        assertTrue(chat(fay).getLast().contains("Arena hazırlık süresi başladı!"));

        host.tick(2);
        // Two ticks into the rise, the first layer lies at y -1 across the whole border. The
        // centre and the corners 12 blocks out on both axes are filled, while x 21 lies beyond the
        // border and stays unchanged.
        for (int[] xz : new int[][] {{8, -8}, {-4, -20}, {20, 4}}) assertSame(class_2246.field_10164, block(arena, xz[0], -1, xz[1]));
        assertSame(class_2246.field_10124, block(arena, 21, -1, -8));
        // Layer y 0 comes one interval (20 ticks) after y -1, so it is still unfilled here and is
        // filled after the next 25 ticks.
        assertSame(class_2246.field_10124, block(arena, 10, 0, -8));
        host.tick(25);
        assertSame(class_2246.field_10164, block(arena, 10, 0, -8));
        assertSame(class_2246.field_10164, block(arena, 9, 0, -8));
        assertSame(class_2246.field_10201, block(arena, 8, 0, -8));
        assertSame(class_2246.field_10124, block(arena, 10, 1, -8));
        // One more interval adds layer y 1, which currentLavaY reports as 1.
        host.tick(20);
        assertSame(class_2246.field_10164, block(arena, 10, 1, -8));
        assertEquals(1, v1.currentLavaY());

        // The V2 rise waits for its 3-second prep (60 ticks), so the test ticks until the phase
        // switches and then 3 more ticks for the first layer.
        host.tickUntil(() -> v2.lavaPhase() == LavaRisingPhase.RISING, 30);
        host.tick(3);
        assertSame(class_2246.field_10164, block(openWorld, 8, -1, -8));

        host.die(cat);
        host.die(fay);
        host.tick(102);
    }

    @Test
    void aDeathEliminatesTheLastAliveWinsRewardsArePaidAndEveryoneGoesBack() {
        host.command("/lavarising grace 1");
        List<class_3222> players = queueUp("lavarising_1", "lr_gus", "lr_hal", "lr_ivy");
        class_3222 gus = players.get(0), hal = players.get(1), ivy = players.get(2);
        LavaRisingGame game = started(gus);
        host.tick();
        assertTrue(gus.received.stream().anyMatch(l -> l.startsWith("sidebar: Stellark GG |")));

        // A 20-damage hit eliminates ivy: she becomes a spectator, and the others are told 2
        // players remain.
        host.attack(hal, ivy, 20f);
        assertTrue(ivy.method_7325());
        assertTrue(chat(gus).contains("chat: §7lr_ivy §relendi! §8Kalan: §c2"));
        // After respawning, the eliminated player stays in the arena world as a spectator, placed
        // at y 108, above the arena spawn at y 101.
        host.respawn(ivy);
        assertEquals(class_1934.field_9219, ivy.gameMode());
        assertSame(gus.method_51469(), ivy.method_51469());
        assertEquals("(8.5, 108.0, -7.5)", ivy.method_73189().toString());

        // With gus dead, hal is the last one alive, and the match is ENDING after one tick. In
        // this match the pay follows finishing order, 115/60/40 coin, and the XP is twice the coin
        // each time.
        host.die(gus);
        host.tick();
        assertEquals(GameLifecycle.ENDING, game.phase());
        assertInOrder(chat(hal), "§a§lTur sona erdi!", "Maç Ödülün", "§e+ 115 coin", "§a+ 230 XP");
        assertInOrder(chat(gus), "Maç Ödülün", "§e+ 60 coin", "§a+ 120 XP");
        assertInOrder(chat(ivy), "Maç Ödülün", "§e+ 40 coin", "§a+ 80 XP");

        // 100 more ticks take the match from ENDING to ENDED. Each player must then be back in the
        // hub with an empty first slot and without the match sidebar.
        host.tick(100);
        assertEquals(GameLifecycle.ENDED, game.phase());
        var hub = host.server.method_30002().method_74854().method_74897();
        for (class_3222 p : players) {
            assertSame(host.server.method_30002(), p.method_51469());
            // The expected position is the hub spawn block with 0.5 added to x and z, the same
            // offset used for the arena spawn.
            assertEquals(new class_243(hub.method_10263() + 0.5, hub.method_10264(), hub.method_10260() + 0.5).toString(), p.method_73189().toString());
            assertEquals(class_1934.field_9215, p.gameMode());
            assertEquals("0 minecraft:air", p.method_31548().method_5438(0).toString());
        }
        assertFalse(hal.received.stream().filter(l -> l.startsWith("sidebar:")).toList().getLast().contains("Stellark GG"));
    }

    @Test
    void theLavarisingCommandIsForOperatorsAndLavsureChangesTheIntervalOfLiveMatches() throws Exception {
        class_3222 jo = host.join("jo");
        host.op(jo);
        // Kim is not an operator, so the command is unknown to them.
        host.command(host.join("kim"), "/lavarising info");
        assertTrue(host.player("kim").received.getLast().startsWith("chat: Unknown command"));

        host.command(jo, "/lavarising grace 3");
        assertEquals("chat: §aLavaRising grace süresi: §e3 §adakika", jo.received.getLast());
        // The grace change is written back into the config file, under the lavarising section.
        assertEquals(3, JsonParser.parseString(Files.readString(dir.resolve("config/belrorex_lavarising.json")))
                .getAsJsonObject().getAsJsonObject("lavarising").get("graceMinutes").getAsInt());
        host.command(jo, "/lavarising lavsure 2");
        // With no match in RISING, lavsure has nothing to apply to and says so.
        assertEquals("chat: Aktif RISING fazında LavaRising yok.", jo.received.getLast());

        host.command(jo, "/lavarising grace 1");
        List<class_3222> players = queueUp("lavarising_1", "lou", "meg");
        LavaRisingGame game = started(players.get(0));
        host.tickUntil(() -> game.lavaPhase() == LavaRisingPhase.RISING, 1300);
        host.command(jo, "/lavarising lavsure 2");
        // The 2-second interval, which is 40 ticks, reaches the one live RISING match; the
        // configured default of 20 ticks is left unchanged.
        assertEquals("chat: §aLav yükselme aralığı §e2s §akabul edildi (§e1 §amaç)", jo.received.getLast());
        // 39 ticks after the change the layer is still at -1, and the 40th tick raises it to 0.
        // This confirms the 40-tick interval is in effect.
        host.tick(39);
        assertEquals(-1, game.currentLavaY());
        host.tick();
        assertEquals(0, game.currentLavaY());

        int from = jo.received.size();
        // Info lists the global settings and then one line per live match. This config sets no max
        // duration, so 3600 is the value the mode uses without one, and riseT=40 shows the changed
        // interval next to the 20-tick default.
        host.command(jo, "/lavarising info");
        assertEquals(List.of("chat: §6=== LavaRising ===", "chat: §7Grace: §e1 §7dakika",
                "chat: §7Rise interval (default): §e20§7t (≈§e1.0§7s)", "chat: §7Arena prep (V2): §e3 §7sn",
                "chat: §7Max duration: §e3600 §7sn",
                "chat: §7#1 §fvariant=§e1 §fphase=§eRISING §falive=§e2 §fdead=§e0 §friseT=§e40"),
                jo.received.subList(from, jo.received.size()));
    }
}

/*
 * Drives the Parkur mode end to end through the test Host: start writes two map templates and a
 * short-timing config, starts the host and joins four players, and each ordered test then builds
 * on the queue, arena and message history left by the one before. The lobby NPC menu queues
 * players, the lobby counts down into a match in a copied arena, and acid rises from lavaStartY
 * towards finishY. Players finishing or being eliminated decide the ranking and coin payouts. A
 * last match checks the operator-only lavsure command, leaving with /lobi, and the acid reaching
 * the top.
 */
package net.belrorex.modes.parkur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.platform.BelrorexPlatform;
import net.belrorex.prophunt.block.NPHBlocks;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Parkur as the platform joins it: two maps, four players, two matches (the methods run in order). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ParkurGameTest {

    /**
     * Shared by every test, so state such as the queue, the NPC and each player's received lines
     * carries over from one ordered method to the next.
     */
    @TempDir static Path dir;
    static Host host;
    static class_3222 alice, bob, carol, dave;
    static class_3218 arena;

    @BeforeAll
    static void start() throws Exception {
        // Both maps get identical spawns, so the arena assertions in later tests hold whichever
        // map a random pick would choose.
        for (String map : List.of("kule", "vadi")) {
            Path d = Files.createDirectories(dir.resolve("templates/parkur/" + map));
            Files.writeString(d.resolve("arena.json"), "{\"displayName\": \"" + map + "\"}");
            // The box from minX to maxZ bounds the acid fill, which is why the second test finds
            // acid at x and z of plus or minus 2 but not at x 3. lavaStartY 40 makes the first
            // risen layer y 41, and finishY 64 is both the finish height and the top shown on the
            // board.
            Files.writeString(d.resolve("spawns.json"), "{\"spawn\": {\"x\": 0.5, \"y\": 61, \"z\": 0.5},"
                    + " \"lavaStartY\": 40, \"finishY\": 64, \"minX\": -2, \"maxX\": 2, \"minZ\": -2, \"maxZ\": 2}");
        }
        Files.createDirectories(dir.resolve("config"));
        // graceSeconds 2 yields the 2-second acid warning and the 2s value that the fifth test
        // reads back before lowering it with lavsure.
        Files.writeString(dir.resolve("config/belrorex_parkur.json"), "{\"parkur\": {\"graceSeconds\": 2, \"riseIntervalSeconds\": 1,"
                + " \"finisherLockedIntervalSeconds\": 1}}");
        host = Host.start(dir);
        alice = host.join("alice");
        bob = host.join("bob");
        carol = host.join("carol");
        dave = host.join("dave");
        // Only alice is an operator, so bob's lavsure command in the last test is expected to
        // produce no reply.
        host.op(alice);
    }

    /**
     * Searches the whole received history, not just the latest line, so a message from an earlier
     * step still matches unless the list was cleared.
     */
    static boolean got(class_3222 p, String text) { return p.received.stream().anyMatch(l -> l.contains(text)); }

    static void moveAndTick(class_3222 p, double x, double y, double z) {
        host.move(p, x, y, z);
        host.tick();
    }

    @Test @Order(1)
    void lobbyNpcMenuQueuesForARandomOrAChosenMap() {
        host.command(alice, "/npc spawn parkur_lobby");
        class_3222 npc = host.player("parkur_lobby");

        host.interact(alice, npc);
        assertTrue(got(alice, "screen: Parkur | 11: §eRastgele Harita | 15: §aHarita Seç"), alice.received.toString());
        host.clickSlot(alice, 15);
        assertTrue(got(alice, "screen: Harita Seç | 10: §a"));
        // The map menu's order is not fixed, so the Kule slot is found at run time; it is 10 or
        // 12, and 22 minus it gives the other one (10 gives 12, 12 gives 10), where Vadi must be.
        int kule = alice.openScreen().slotStack(10).name().contains("Kule") ? 10 : 12;
        assertTrue(alice.openScreen().slotStack(22 - kule).name().contains("Vadi"));
        host.clickSlot(alice, kule);
        assertTrue(got(alice, "§aKule §7haritası seçildi."));

        host.interact(bob, npc);
        // Slot 11 is the random-map option, yet bob's confirmation still names kule because he
        // joins the lobby alice already opened with that map.
        host.clickSlot(bob, 11);
        QueueService queue = BelrorexPlatform.get().services().getOrNull(QueueService.class);
        assertEquals(2, queue.getLobby("parkur_1").players.size());
        // The queue line shows 2 of 16 because alice and bob are the only queued players at this
        // point.
        assertTrue(got(bob, "(2/16) §7— Harita: §fkule"), bob.received.toString());
        assertNull(bob.openScreen());
    }

    @Test @Order(2)
    void theLobbyCountsDownAndTheMatchRunsInItsArenaWithKitGraceRisingAcidAndBoard() {
        QueueService queue = BelrorexPlatform.get().services().getOrNull(QueueService.class);
        // Bringing the lobby to four players starts the countdown that the next lines wait for.
        queue.joinQueue(carol, "parkur_1", null);
        queue.joinQueue(dave, "parkur_1", null);
        host.tickUntil(() -> got(dave, "Başlıyor: 29s"), 60);
        host.tickUntil(() -> got(alice, "Tur başladı!"), 700);

        // The arena is whatever alice's method_51469 returns once the round starts; later tests
        // read and place blocks through this static.
        arena = alice.method_51469();
        assertNotEquals(host.server.method_30002(), arena);
        assertTrue(arena.method_27983().method_29177().method_12832().startsWith("kule_"));
        for (class_3222 p : List.of(bob, carol, dave)) assertEquals(arena, p.method_51469());
        assertEquals("(0.5, 61.0, 0.5)", alice.method_73189().toString());
        assertEquals("Checkpoint'e Dön", alice.method_31548().method_5438(0).name());
        assertEquals("Rakip İttirme", alice.method_31548().method_5438(1).name());
        assertEquals("Havai Fişek", alice.method_31548().method_5438(4).name());
        assertTrue(got(alice, "Asit §a2 §rsaniye sonra yükselecek"));

        host.tickUntil(() -> got(alice, "ASİT YÜKSELİYOR!"), 60);
        // Before the first rise, y 41 still holds the block that also surrounds the fill area,
        // confirming the acid has not moved during the grace.
        assertEquals(class_2246.field_10124, arena.method_8320(new class_2338(0, 41, 0)).method_26204());
        host.tickUntil(() -> got(alice, "Asit seviyesi: §a41"), 25);
        // The three points check two opposite corners and the centre of the spawns.json box after
        // the first rise to y 41.
        for (int[] xz : new int[][] {{-2, -2}, {2, 2}, {0, 0}}) {
            assertEquals(NPHBlocks.ACID, arena.method_8320(new class_2338(xz[0], 41, xz[1])).method_26204());
        }
        assertEquals(class_2246.field_10124, arena.method_8320(new class_2338(3, 41, 0)).method_26204());
        // The board is polled because it can refresh a few ticks after the acid level message.
        host.tickUntil(() -> alice.sidebar.render().contains("Asit Y: 41 / 64"), 20);
        String board = alice.sidebar.render();
        assertTrue(board.startsWith("Nova HQ"), board);
        assertTrue(board.contains("Harita: Kule") && board.contains("Süre: 0:0") && board.contains("Tırmanan: 4"), board);
    }

    @Test @Order(3)
    void platesSetCheckpointsAndTheSkillItemsAndBlocksMovePlayers() {
        // These blocks are placed directly in the arena for this test: a plate at the checkpoint
        // spot, a block under bob's later position, and a block beside alice's second move.
        arena.method_8652(new class_2338(2, 61, 0), class_2246.STONE_PRESSURE_PLATE.method_9564(), 3);
        arena.method_8652(new class_2338(-2, 60, -2), class_2246.field_10201.method_9564(), 3);
        arena.method_8652(new class_2338(-2, 61, 2), class_2246.field_10164.method_9564(), 3);

        moveAndTick(alice, 2.5, 61, 0.5);
        assertTrue(got(alice, "actionbar: §aCheckpoint kaydedildi"));
        // Stepping into the block placed at (-2, 61, 2) sends alice back to the saved checkpoint,
        // one block above the plate at (2, 61, 0).
        moveAndTick(alice, -1.5, 61, 2.5);
        assertEquals("(2.5, 62.0, 0.5)", alice.method_73189().toString());
        // Moving without a tick and then using slot 0 shows that the return item teleports at
        // once, again to (2.5, 62.0, 0.5).
        host.move(alice, 0.5, 61, -1.5);
        host.selectSlot(alice, 0);
        host.useItem(alice);
        assertEquals("(2.5, 62.0, 0.5)", alice.method_73189().toString());
        assertTrue(got(alice, "actionbar: §aCheckpoint'e döndün."));

        // Standing on the block placed at (-2, 60, -2) gives bob an upward velocity of exactly 1.0
        // and sends him a velocity packet.
        moveAndTick(bob, -1.5, 61, -1.5);
        assertEquals(1.0, bob.method_18798().field_1351);
        assertTrue(got(bob, "packet: velocity"));

        host.selectSlot(carol, 4);
        host.useItem(carol);
        assertEquals(1.4, carol.method_18798().field_1351);
        assertTrue(got(carol, "sound: minecraft:entity.firework_rocket.launch"));
        // A second firework use right away is refused with the 300-second cooldown message instead
        // of another launch.
        host.useItem(carol);
        assertTrue(got(carol, "Havai fişek bekleme süresi: §e300s"));

        host.move(dave, 0.5, 61, 0.5);
        host.selectSlot(dave, 1);
        host.useItem(dave);
        // Throwing takes one egg from slot 1, leaving a stack of 15.
        assertEquals(15, dave.method_31548().method_5438(1).method_7947());
        carol.method_18800(0, 0, 0);
        // carol's velocity is zeroed first so the asserted 1.0 along z and 0.3 upward come only
        // from dave's hit.
        host.projectileHits(dave, carol);
        assertEquals(1.0, carol.method_18798().field_1350, 1e-9);
        assertEquals(0.3, carol.method_18798().field_1351, 1e-9);
        host.useItem(dave);
        assertTrue(got(dave, "Yumurta bekleme süresi: §e180s"));
        // bob faces yaw 0 with pitch -60, yet his hit still gives carol exactly 1.0 along z, so
        // looking upward does not shrink the push.
        bob.method_5808(0.5, 61, 0.5, 0, -60);
        host.selectSlot(bob, 1);
        host.useItem(bob);
        carol.method_18800(0, 0, 0);
        host.projectileHits(bob, carol);
        assertEquals(1.0, carol.method_18798().field_1350, 1e-9);
    }

    @Test @Order(4)
    void finishersThenTheEliminatedLastFirstAreRankedAndPaidAndAllGoBack() {
        ProfileService profiles = BelrorexPlatform.get().services().getOrNull(ProfileService.class);
        List<class_3222> players = List.of(alice, bob, carol, dave);
        // Coin totals are captured first so the payouts below are checked as differences rather
        // than absolute balances.
        long[] before = players.stream().mapToLong(p -> profiles.snapshot(p.method_5667()).coins()).toArray();

        // Reaching y 64 (finishY) makes alice the first finisher; she gains the ability flag and a
        // different slot 0 item.
        moveAndTick(alice, 0.5, 64, 0.5);
        assertTrue(got(alice, "Hedefe ilk ulaşan sensin!") && alice.method_31549().field_7479);
        assertEquals(class_1802.field_8803, alice.method_31548().method_5438(0).method_7909());
        // A finisher who then drops to y 20 keeps her game mode, unlike carol below, so falling
        // after finishing does not eliminate her.
        moveAndTick(alice, 0.5, 20, 0.5);
        assertEquals(class_1934.field_9215, alice.gameMode());
        // bob at y 65 also finishes and moves to the other game mode.
        moveAndTick(bob, 0.5, 65, 0.5);
        assertEquals(class_1934.field_9219, bob.gameMode());
        moveAndTick(carol, 0.5, 20, 0.5);
        assertTrue(got(carol, "Asit seni yuttu!"));
        assertEquals(class_1934.field_9219, carol.gameMode());
        // Results are withheld while dave is still climbing, so the match ends only once every
        // player has finished or been eliminated.
        assertFalse(got(alice, "SONUÇ"));
        moveAndTick(dave, 0.5, 20, 0.5);

        // The four lines after the results header give the ranking: finishers in finish order,
        // then the eliminated with the last one out first, so dave at 5 points is ahead of carol
        // at 0.
        int end = alice.received.indexOf("chat: §6§l═══ SONUÇ ═══");
        assertEquals(List.of("chat: §e1. §ralice §7(15 puan)", "chat: §e2. §rbob §7(10 puan)",
                "chat: §e3. §rdave §7(5 puan)", "chat: §e4. §rcarol §7(0 puan)"), alice.received.subList(end + 1, end + 5));
        // Payouts in players order: alice 120, bob 80, carol 0, dave 40.
        long[] paid = {120, 80, 0, 40};
        for (int i = 0; i < players.size(); i++) {
            ProfileSnapshot after = profiles.snapshot(players.get(i).method_5667());
            assertEquals(paid[i], after.coins() - before[i], players.get(i).method_7334().name());
        }
        assertTrue(got(alice, "§e+ 120 coin") && got(alice, "§a+ 240 XP") && got(dave, "§e+ 40 coin"));

        host.tickUntil(() -> alice.method_51469() == host.server.method_30002(), 120);
        for (class_3222 p : players) {
            assertEquals(host.server.method_30002(), p.method_51469());
            assertEquals(class_1934.field_9215, p.gameMode());
            assertEquals(class_1799.field_8037.method_7909(), p.method_31548().method_5438(0).method_7909());
        }
        // The second ability flag is cleared once players are back, so nothing from the match
        // carries into the lobby.
        assertFalse(alice.method_31549().field_7478);
    }

    @Test @Order(5)
    void lavsureIsForOperatorsAndLobiLeavesAMatchThatEndsWhenTheAcidReachesTheTop() {
        // Clearing the histories lets got ignore the messages of the previous match.
        for (class_3222 p : List.of(alice, bob, carol)) p.received.clear();
        host.command(bob, "/parkur lavsure 5");
        assertFalse(got(bob, "asit başlama süresi"));
        host.command(alice, "/parkur lavsure");
        assertTrue(got(alice, "Mevcut asit başlama süresi: §a2s"));
        // Lowering the acid start from 2s to 1s makes the next match's warning read 1 second.
        host.command(alice, "/parkur lavsure 1");
        assertTrue(got(alice, "§62s §7→ §a1s"));

        QueueService queue = BelrorexPlatform.get().services().getOrNull(QueueService.class);
        for (class_3222 p : List.of(alice, bob, carol)) queue.joinQueue(p, "parkur_1", null);
        // The wait ends only when carol is out of the server's method_30002 world and has seen the
        // 1-second warning, proving the new value took effect.
        host.tickUntil(() -> carol.method_51469() != host.server.method_30002() && got(carol, "Asit §a1 §rsaniye"), 700);
        ProfileService profiles = BelrorexPlatform.get().services().getOrNull(ProfileService.class);
        long before = profiles.snapshot(alice.method_5667()).coins();
        host.tickUntil(() -> got(carol, "ASİT YÜKSELİYOR!"), 40);
        // alice finishes before leaving, so she still ranks first and is paid below even though
        // she is gone when the match ends.
        moveAndTick(alice, 0.5, 64, 0.5);
        host.command(alice, "/lobi");
        host.command(bob, "/lobi");
        assertTrue(got(carol, "alice §coyundan ayrıldı.") && got(carol, "bob §coyundan ayrıldı."));
        assertEquals(host.server.method_30002(), bob.method_51469());
        // After /lobi bob is removed from ParkurGame.PLAYER_TO_GAME, not only moved back.
        assertNull(ParkurGame.PLAYER_TO_GAME.get(bob.method_5667()));

        // Holding carol at 63.9, just below finishY 64, keeps her in the match until the acid
        // reaches the top.
        host.move(carol, 0.5, 63.9, 0.5);
        host.tickUntil(() -> got(carol, "Asit tepeye ulaştı!"), 600);
        assertTrue(got(carol, "Asit zirveye ulaştı!"));
        int end = carol.received.indexOf("chat: §6§l═══ SONUÇ ═══");
        // With three players only three ranked lines follow, and the leavers stay on the board:
        // alice with 15 points from finishing, bob last with 0.
        assertEquals(List.of("chat: §e1. §ralice §7(15 puan)", "chat: §e2. §rcarol §7(8 puan)", "chat: §e3. §rbob §7(0 puan)"),
                carol.received.subList(end + 1, end + 4));
        assertFalse(carol.received.get(end + 4).startsWith("chat: §e4."));
        // alice's 120 coins match the first-place payout of the previous match.
        assertEquals(120, profiles.snapshot(alice.method_5667()).coins() - before);
    }
}

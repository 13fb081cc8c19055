/*
 * Drives the PropHunt mode end to end through the test Host on a single map, koy, with short
 * hiding, hunting, stun and reveal timings written to config before the host starts. The tests run
 * in order and share players, the MorphEngine and ProfileService handles, and the NPC spawned in
 * the second test. Each match is reached through the lobby NPC menu or QueueService and waited for
 * with startMatch. It then ends through caught props, self-eliminated hunters or the hunting
 * timer, and backInTheLobby checks everyone's reset afterwards. Later tests cover the hunting-time
 * and spawn commands and how the hunter count scales with eight players.
 */
package net.belrorex.modes.prophunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3360;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/** PropHunt as the platform joins it: one map, short timings, five matches (the methods run in order). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PropHuntGameTest {

    @TempDir static Path dir;
    static Host host;
    static class_3222 alice, bob, cem;
    static MorphEngine morph;
    static ProfileService profiles;
    /**
     * DIAMOND is the block props may turn into, and LAVA, next to it, is one they may not; later
     * tests also use DIAMOND as the block hunters strike and the egg's landing spot.
     */
    static final class_2338 DIAMOND = new class_2338(3, 64, 3), LAVA = new class_2338(4, 64, 3);

    @BeforeAll
    static void start() throws Exception {
        Path map = Files.createDirectories(dir.resolve("templates/prophunt/koy"));
        // One hunter spawn and one prop spawn, so every hunter and every prop starts at a fixed,
        // assertable position.
        Files.writeString(map.resolve("arena.json"), "{\"spawns\": {\"hunter\": [{\"x\": 0.5, \"y\": 65, \"z\": 0.5}],"
                + " \"props\": [{\"x\": 10.5, \"y\": 65, \"z\": 10.5}]}}");
        Files.createDirectories(dir.resolve("config"));
        // attackCooldownMillis 100 is the hit cooldown that catchProp and the sixth test wait past
        // with 150 ms sleeps; revealIntervalSeconds 2 and revealDurationSeconds 1 drive the reveal
        // test.
        Files.writeString(dir.resolve("config/belrorex_prophunt.json"), "{\"prophunt\": {\"hidingDurationSeconds\": 2,"
                + " \"huntingDurationSeconds\": 30, \"hunterStunDurationSeconds\": 2, \"revealIntervalSeconds\": 2,"
                + " \"revealDurationSeconds\": 1, \"attackCooldownMillis\": 100}}");
        host = Host.start(dir);
        alice = host.join("alice");
        bob = host.join("bob");
        cem = host.join("cem");
        // Only alice is an operator, which gates the hunter-pick menu entry and the sure and
        // spawnayarla commands.
        host.op(alice);
        morph = BelrorexPlatform.get().services().get(MorphEngine.class);
        profiles = BelrorexPlatform.get().services().get(ProfileService.class);
    }

    static boolean got(class_3222 p, String text) { return p.received.stream().anyMatch(l -> l.contains(text)); }

    /**
     * True when method_6112 finds the given effect on the player, that is, returns non-null.
     */
    static boolean has(class_3222 p, class_6880<class_1291> effect) { return p.method_6112(effect) != null; }

    static String slot(class_3222 p, int i) { return p.method_31548().method_5438(i).name(); }

    static long coins(class_3222 p) { return profiles.snapshot(p.method_5667()).coins(); }

    static void use(class_3222 p, int slot) {
        host.selectSlot(p, slot);
        host.useItem(p);
    }

    /** Three hunter hits on the prop, past the hit cooldown each time. */
    static void catchProp(class_3222 hunter, class_3222 prop) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            // The sleep runs on the wall clock because the cooldown is set in milliseconds; 150 ms
            // exceeds the 100 ms cooldown, so each of the three hits counts.
            Thread.sleep(150);
            host.attack(hunter, prop);
        }
    }

    /**
     * Returns the watcher's world once the round has started, for later block placements in that
     * arena.
     */
    static class_3218 startMatch(class_3222 watcher) {
        host.tickUntil(() -> got(watcher, "Tur başladı!"), 700);
        return watcher.method_51469();
    }

    static void clear(List<class_3222> players) { players.forEach(p -> p.received.clear()); }

    /**
     * Waits until all given players share the server's method_30002 world, then checks each one's
     * reset: lobby spawn, game mode, slot 0 item, no morph and no field_5912 effect.
     */
    static void backInTheLobby(List<class_3222> players) {
        host.tickUntil(() -> players.stream().allMatch(p -> p.method_51469() == host.server.method_30002()), 120);
        for (class_3222 p : players) {
            assertEquals(host.server.method_30002(), p.method_51469());
            // This is the default lobby spawn; the tenth test changes it, so this check only holds
            // for tests ordered before that one.
            assertEquals("(27.5, 84.0, -8.5)", p.method_73189().toString());
            assertEquals(class_1934.field_9215, p.gameMode());
            assertEquals(class_1802.field_8162, p.method_31548().method_5438(0).method_7909());
            assertFalse(morph.isMorphed(p) || has(p, class_1294.field_5912));
        }
    }

    @Test @Order(1)
    void aJoiningPlayerIsClearedSetToSurvivalAndSentToTheWorldSpawn() {
        // A fresh player is moved away, given an item and another game mode; one tick is enough
        // for the join handling to undo all three.
        class_3222 ece = host.join("ece");
        host.move(ece, 100, 50, 100);
        ece.method_31548().method_5447(0, new class_1799(class_1802.field_8251));
        ece.method_7336(class_1934.field_9216);
        host.tick();
        assertEquals(class_1802.field_8162, ece.method_31548().method_5438(0).method_7909());
        assertEquals(class_1934.field_9215, ece.gameMode());
        assertEquals("(27.5, 84.0, -8.5)", ece.method_73189().toString());
        host.leave(ece);
    }

    @Test @Order(2)
    void theLobbyNpcQueuesForAChosenOrRandomMapAndAnOperatorPicksTheNextHunter() {
        host.command(alice, "/npc spawn prophunt_lobby");
        class_3222 npc = host.player("prophunt_lobby");
        host.interact(bob, npc);
        // A non-operator sees four options, one- and two-hunter modes each with random or chosen
        // map, and no hunter-pick entry.
        assertTrue(got(bob, "screen: Mod Seç | 11: §e1 Ebeli — Rastgele Harita | 15: §a1 Ebeli — Harita Seç"
                + " | 29: §e2 Ebeli — Rastgele Harita | 33: §a2 Ebeli — Harita Seç"), bob.received.toString());
        assertFalse(got(bob, "Ebe Seç"));
        host.clickSlot(bob, 15);
        assertTrue(got(bob, "screen: 1 Ebeli — Harita Seç | 10: §aKoy"));
        host.clickSlot(bob, 10);
        assertTrue(got(bob, "§aKoy §7haritası seçildi.") && bob.openScreen() == null);

        host.interact(alice, npc);
        // The extra slot 49 entry appears only for the operator.
        assertTrue(got(alice, "| 49: §c§lEbe Seç §7(OP)"));
        host.clickSlot(alice, 49);
        // The pick list shows the other online players, bob in slot 0 and cem in slot 1.
        assertTrue(got(alice, "screen: Ebe Seç | 0: §ebob | 1: §ecem"), alice.received.toString());
        host.clickSlot(alice, 0);
        HunterDesignationService designation = BelrorexPlatform.get().services().get(HunterDesignationService.class);
        // Choosing slot 0 designates bob, which the next test relies on when it expects bob to be
        // the hunter.
        assertEquals(bob.method_5667(), designation.current());
        host.interact(cem, npc);
        host.clickSlot(cem, 11);
        QueueService queue = BelrorexPlatform.get().services().get(QueueService.class);
        // The one-hunter random option puts cem into the same prophunt_1h lobby that bob and alice
        // joined, giving 3 of 16.
        assertEquals(3, queue.getLobby("prophunt_1h").players.size());
        assertTrue(got(cem, "PropHunt sırasına katıldın §7(3/16) §7— Harita: §fkoy"), cem.received.toString());
    }

    @Test @Order(3)
    void theMatchHandsOutRolesAndKitsHoldsTheHunterWhileThePropsHideThenHunts() {
        class_3218 arena = startMatch(bob);
        assertTrue(got(bob, "Sen bir EBESİN!") && got(alice, "Sen bir PROPSUN!") && got(cem, "Sen bir PROPSUN!"));
        assertEquals("(0.5, 65.0, 0.5)", bob.method_73189().toString());
        assertEquals("(10.5, 65.0, 10.5)", cem.method_73189().toString());
        assertEquals(List.of("Ebe Kılıcı", "Radar - Mesafe", "Kamuflaj", "Oyundan Ayrıl"),
                List.of(slot(bob, 0), slot(bob, 2), slot(bob, 3), slot(bob, 8)));
        assertEquals(List.of("Dönüşüm Aleti", "Alay", "Kör Edici Kar Topu", "Işınlanma Yumurtası", "Oyundan Ayrıl"),
                List.of(slot(cem, 0), slot(cem, 1), slot(cem, 2), slot(cem, 3), slot(cem, 8)));
        assertEquals(16, cem.method_31548().method_5438(2).method_7947());
        // While in the match cem belongs to the belrorex_match_nopush scoreboard team; the seventh
        // test checks that membership is gone after the match.
        assertEquals(host.server.method_3845().method_1153("belrorex_match_nopush"), host.server.method_3845().method_1164("cem"));

        // During hiding the hunter carries two effects and lacks field_5912; after release the
        // sets swap.
        assertTrue(has(bob, class_1294.field_5909) && has(bob, class_1294.field_5919) && !has(bob, class_1294.field_5912));
        host.move(bob, 5, 65, 5);
        host.tick();
        // The move is undone on the next tick, so the hunter is held at the spawn while props
        // hide.
        assertEquals("(0.5, 65.0, 0.5)", bob.method_73189().toString());
        assertTrue(bob.sidebar.render().startsWith("Skyforge Live") && bob.sidebar.render().contains("Ebe: bob | ► Saklan: 0:0"),
                bob.sidebar.render());

        host.tickUntil(() -> got(cem, "EBELER SERBEST!"), 60);
        host.tick();
        assertTrue(has(bob, class_1294.field_5912) && !has(bob, class_1294.field_5909) && !has(bob, class_1294.field_5919));
        host.move(bob, 5, 65, 5);
        host.tick();
        // After release the same move sticks at (5.0, 65.0, 5.0).
        assertEquals("(5.0, 65.0, 5.0)", bob.method_73189().toString());
        host.tickUntil(() -> bob.sidebar.render().contains("► Süre: 0:3") && bob.sidebar.render().contains("► Hayatta: 2"), 25);
        assertEquals(arena, cem.method_51469());
    }

    @Test @Order(4)
    void aPropMorphsUnmorphsTauntsBlindsTheHunterAndTeleportsByEgg() {
        class_3218 arena = cem.method_51469();
        arena.method_8652(DIAMOND, class_2246.field_10201.method_9564(), 3);
        arena.method_8652(LAVA, class_2246.field_10164.method_9564(), 3);
        host.selectSlot(cem, 0);
        // The lava block and the block at (5, 64, 5) are both refused, giving two rejection
        // messages and no morph.
        host.attackBlock(cem, LAVA);
        host.attackBlock(cem, new class_2338(5, 64, 5));
        assertEquals(2, cem.received.stream().filter(l -> l.contains("Bu bloğa dönüşemezsin!")).count());
        assertFalse(morph.isMorphed(cem));
        host.attackBlock(cem, DIAMOND);
        assertTrue(morph.isMorphed(cem) && got(cem, "actionbar: §eDiamond Block §aolarak gizlendin"));
        // Using the tool while morphed returns cem to normal form.
        host.useItem(cem);
        assertTrue(!morph.isMorphed(cem) && got(cem, "Normal forma döndün"));

        use(cem, 1);
        assertTrue(got(bob, "sound: belrorex_prophunt:taunts."));
        // Using the taunt again, here through useItemOn, is refused while its cooldown runs.
        host.useItemOn(cem, DIAMOND);
        assertTrue(got(cem, "Alay bekleme süresinde..."));

        use(cem, 2);
        host.projectileHits(cem, bob);
        class_1293 blind = bob.method_6112(class_1294.field_5919);
        // The snowball's effect on bob lasts 100, as method_5584 reports it.
        assertEquals(100, blind.method_5584());
        assertTrue(got(bob, "Kör oldun!") && got(cem, "bob§a'ı kör ettin!"));
        use(cem, 2);
        assertTrue(got(cem, "Kar topu bekleme süresi: §e180s"));

        use(cem, 3);
        host.projectileHitsBlock(cem, DIAMOND);
        // The egg landing on DIAMOND at (3, 64, 3) puts cem at the centre of the block above it,
        // (3.5, 65.0, 3.5).
        assertEquals("(3.5, 65.0, 3.5)", cem.method_73189().toString());
        use(cem, 3);
        assertTrue(got(cem, "Işınlandın!") && got(cem, "Yumurta bekleme süresi: §e300s"));
    }

    @Test @Order(5)
    void morphedPropsAreRevealedEveryIntervalForAWhile() {
        host.selectSlot(cem, 0);
        host.attackBlock(cem, DIAMOND);
        host.tickUntil(() -> got(cem, "Görünür oldun!"), 60);
        // While revealed the morph's teamColor is -1; 21 ticks later it is back to 0.
        assertEquals(-1, morph.registry().get(cem.method_5667()).orElseThrow().teamColor());
        // alice is also a prop but is not morphed, so she gets no reveal message.
        assertTrue(got(bob, "AÇIĞA ÇIKMA!") && !got(alice, "Görünür oldun!"));
        host.tick(21);
        assertEquals(0, morph.registry().get(cem.method_5667()).orElseThrow().teamColor());
    }

    @Test @Order(6)
    void theHuntersSkillsBlockPenaltyAndHitsWithTheirCooldowns() throws InterruptedException {
        use(bob, 2);
        assertTrue(got(bob, "En yakın prop §a~"));
        use(bob, 2);
        assertTrue(got(bob, "Radar bekleme süresi: §e60s"));
        use(bob, 3);
        host.tick(20);
        // After 20 ticks the camouflage countdown shows and the hunter's field_5912 effect is
        // gone.
        assertTrue(got(bob, "Kamuflaj aktif: §e7") && !has(bob, class_1294.field_5912));
        use(bob, 3);
        assertTrue(got(bob, "Kamuflaj bekleme süresi: §e120s"));

        host.attackBlock(bob, DIAMOND);
        // Striking a block costs the hunter one health, 20 to 19, as the spam penalty.
        assertEquals(19.0f, bob.method_6032());
        assertTrue(got(bob, "Bloklara spam yapma!"));
        // Props cannot break the map; breakBlock returns false for alice.
        assertFalse(host.breakBlock(alice, DIAMOND));

        host.attack(bob, alice);
        // The second hit lands inside the 100 ms cooldown, so only 1 of 3 counts and alice's
        // health stays 20.
        host.attack(bob, alice);
        assertTrue(got(bob, "alice — 1/3") && got(alice, "Vuruldun! 2 vuruş kaldı.") && !got(bob, "alice — 2/3"));
        assertEquals(20.0f, alice.method_6032());
        Thread.sleep(150);
        host.attack(bob, alice);
        assertTrue(got(bob, "alice — 2/3"));
        Thread.sleep(150);
        host.attack(bob, alice);
        assertTrue(got(cem, "bob §r§ealice §rprop'u eledi"));
        // The third counted hit eliminates alice and moves her to the other game mode.
        assertEquals(class_1934.field_9219, alice.gameMode());
        host.tickUntil(() -> bob.sidebar.render().contains("► Hayatta: 1"), 25);
    }

    @Test @Order(7)
    void catchingTheLastPropEndsTheMatchForTheHuntersWhoArePaidAndAllGoBack() throws InterruptedException {
        long bobBefore = coins(bob), cemBefore = coins(cem);
        // cem is the last prop left, so catching him ends the match for the hunter.
        catchProp(bob, cem);
        assertTrue(got(cem, "EBELER KAZANDI!"));
        // The hunter's gain is asserted as 80 plus 2 × 10, so 100 coins; the caught prop gets
        // nothing.
        assertEquals(80 + 2 * 10, coins(bob) - bobBefore);
        assertEquals(0, coins(cem) - cemBefore);
        backInTheLobby(List.of(alice, bob, cem));
        assertNull(host.server.method_3845().method_1164("cem"));
    }

    @Test @Order(8)
    void aTwoHunterMatchGoesToThePropsWhenBothHuntersHaveSpamClickedThemselvesOut() {
        clear(List.of(alice, bob, cem));
        class_3222 npc = host.player("prophunt_lobby");
        host.interact(alice, npc);
        // Slot 33 is the two-hunter chosen-map option and slot 10 picks koy; bob and cem join the
        // same mode through slot 29, the random-map option.
        host.clickSlot(alice, 33);
        host.clickSlot(alice, 10);
        for (class_3222 p : List.of(bob, cem)) {
            host.interact(p, npc);
            host.clickSlot(p, 29);
        }
        startMatch(alice);
        host.tickUntil(() -> got(alice, "EBELER SERBEST!"), 60);
        // Roles are random here, so hunters are found by their slot 0 sword and the remaining
        // player is the prop.
        List<class_3222> hunters = List.of(alice, bob, cem).stream().filter(p -> slot(p, 0).equals("Ebe Kılıcı")).toList();
        assertEquals(2, hunters.size());
        class_3222 prop = List.of(alice, bob, cem).stream().filter(p -> !hunters.contains(p)).findFirst().orElseThrow();
        long before = coins(prop);
        // Twenty block strikes each at 1 health per strike, starting from 20, knock both hunters
        // out, which hands the match to the prop.
        for (class_3222 h : hunters) for (int i = 0; i < 20; i++) host.attackBlock(h, DIAMOND);
        assertTrue(got(prop, "kendini spam-tıklayarak nakavt etti.") && got(prop, "PROPLAR KAZANDI! §rTüm ebeler elendi."));
        // A props win pays the prop 80 plus 30, so 110 coins.
        assertEquals(80 + 30, coins(prop) - before);
        backInTheLobby(List.of(alice, bob, cem));
    }

    @Test @Order(9)
    void theHuntingTimeIsShownAndSetByOperatorsAndWhenItRunsOutThePropsWin() {
        clear(List.of(alice, bob, cem));
        host.command(bob, "/prophunt sure 31");
        host.command(alice, "/prophunt sure");
        // bob is not an operator, so his sure command neither changes the time nor gets a reply,
        // and alice still reads 30s.
        assertTrue(got(alice, "Mevcut avcılık süresi: §a30s") && !got(bob, "avcılık süresi"));
        host.command(alice, "/prophunt sure 31");
        assertTrue(got(alice, "§630s §7→ §a31s"));

        QueueService queue = BelrorexPlatform.get().services().get(QueueService.class);
        queue.joinQueue(alice, "prophunt_1h", null);
        queue.joinQueue(bob, "prophunt_1h", null);
        startMatch(alice);
        class_3222 prop = slot(alice, 0).equals("Dönüşüm Aleti") ? alice : bob;
        long before = coins(prop);
        host.tickUntil(() -> got(prop, "EBELER SERBEST!"), 60);
        // With hunting set to 31s, 600 ticks after release are not yet enough for the timer to run
        // out; it does within 25 more.
        host.tick(600);
        assertFalse(got(prop, "Süre doldu."));
        host.tickUntil(() -> got(prop, "PROPLAR KAZANDI! §rSüre doldu."), 25);
        assertEquals(80 + 30, coins(prop) - before);
    }

    @Test @Order(10)
    void spawnayarlaSetsAndSavesTheLobbySpawn() throws Exception {
        // bob's attempt is ignored; only alice's call sets and saves the spawn.
        host.command(bob, "/spawnayarla 1 2 3");
        host.command(alice, "/spawnayarla 5 70 -5");
        assertTrue(got(alice, "Lobi spawn ayarlandı: (5, 70, -5) ✓ Kaydedildi"));
        class_3218 overworld = host.server.method_30002();
        assertEquals(new class_2338(5, 70, -5), overworld.method_74854().method_74897());
        // Setting the spawn also sets the two asserted game rules to 0.
        assertEquals(0, overworld.method_64395().get(class_1928.field_19399));
        assertEquals(0, overworld.method_64395().get(class_1928.field_56559));
        String file = Files.readString(dir.resolve("config/belrorex_prophunt.json"));
        // The spawn is written into the existing config file, keeping its other keys such as
        // hidingDurationSeconds.
        assertTrue(file.contains("\"lobbySpawnX\": 5") && file.contains("\"hidingDurationSeconds\": 2"), file);
        host.move(alice, 7.9, 64.2, -0.5);
        host.command(alice, "/spawnayarla");
        // Without arguments the spawn is taken from alice's position, floored block-wise: (7.9,
        // 64.2, -0.5) becomes (7, 64, -1), and a new joiner appears at that block's centre, (7.5,
        // 64.0, -0.5).
        assertEquals(new class_2338(7, 64, -1), overworld.method_74854().method_74897());
        assertEquals("(7.5, 64.0, -0.5)", host.join("fatih").method_73189().toString());
        assertNotNull(host.player("fatih"));
    }

    @Test @Order(11)
    void oneHunterIsAQuarterOfThePlayersAndTheLegacyUpdaterSeesPropHuntDimensionsAsTheOverworld() {
        QueueService queue = BelrorexPlatform.get().services().get(QueueService.class);
        // The previous match may still be sending players back, so the test waits until alice is
        // in the server's method_30002 world before queueing again.
        host.tickUntil(() -> alice.method_51469() == host.server.method_30002(), 120);
        clear(List.of(alice, bob, cem));
        List<class_3222> players = new ArrayList<>(List.of(alice, bob, cem));
        for (String name : List.of("p4", "p5", "p6", "p7", "p8")) players.add(host.join(name));
        for (class_3222 p : players) queue.joinQueue(p, "prophunt_1h", null);
        startMatch(alice);
        // Eight queued players yield 2 hunters and 6 props, a quarter of the players as hunters.
        assertEquals(2, players.stream().filter(p -> got(p, "Sen bir EBESİN!")).count());
        assertEquals(6, players.stream().filter(p -> got(p, "Sen bir PROPSUN!")).count());

        // Builds the key for the koy map's dimension under the belrorex_prophunt namespace;
        // class_3360.method_14745 must map it to the same dimension as class_1937.field_25179.
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("belrorex_prophunt", "koy"));
        assertEquals(class_1937.field_25179, class_3360.method_14745(key).dimension());
    }
}

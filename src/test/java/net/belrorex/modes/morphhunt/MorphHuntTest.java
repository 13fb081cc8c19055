package net.belrorex.modes.morphhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.core.EndReason;
import net.belrorex.engine.core.GameInstance;
import net.belrorex.engine.core.GameLauncher;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.engine.npc.NpcService;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

/** MorphHunt as the platform joins it: queue, match, abilities, deaths and wins, /manhunt. */
class MorphHuntTest {

    @TempDir static Path run;
    static Host host;

    @BeforeAll static void start() throws Exception {
        // Short phases, and lives other than the defaults (4/1), so the file's values must reach the game.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/belrorex_morphhunt.json"), """
                {"morphhunt_1": {"waitLobbyDurationSeconds": 3, "hunterDeathLives": 2, "runnerDeathLives": 2,
                 "hunterFreezeSeconds": 1, "runnerSpawnRadius": 10, "endingPhaseSeconds": 1,
                 "maxPlayers": 100, "minPlayersToStart": 2}}""");
        // Profiles in the run directory's JSON file, so the rewards paid are this run's alone.
        Files.writeString(run.resolve("config/belrorex_platform.json"), "{\"database\": {\"port\": 1}}");
        host = Host.start(run);
    }

    @AfterAll static void stop() { host.stop(); }

    /** Players join and queue with /morphhunt; "name=RUNNER" (or HUNTER) picks a team through the compass. */
    static List<class_3222> queue(String... specs) {
        List<class_3222> players = new ArrayList<>();
        for (String spec : specs) {
            class_3222 p = host.join(spec.split("=")[0]);
            host.command(p, "/morphhunt");
            players.add(p);
        }
        host.tickUntil(() -> players.stream().allMatch(p -> selector(p)), 40);
        for (int i = 0; i < specs.length; i++) {
            if (!specs[i].contains("=")) continue;
            use(players.get(i), 4);
            host.clickSlot(players.get(i), specs[i].endsWith("=HUNTER") ? 11 : 15);
        }
        return players;
    }

    /** Ticks until the first player's match reaches the phase. */
    static MorphHuntGame until(class_3222 p, MorphHuntPhase phase) {
        host.tickUntil(() -> game(p) != null && game(p).morphPhase() == phase, 400);
        return game(p);
    }

    /** The player uses the item in a hotbar slot. */
    static void use(class_3222 p, int slot) {
        host.selectSlot(p, slot);
        host.useItem(p);
    }

    static String last(class_3222 p) { return p.received.get(p.received.size() - 1); }

    static MorphHuntGame game(class_3222 p) { return MorphHuntGame.gameOf(p.method_5667()); }

    /** Whether the player holds the team selector compass in hotbar slot 4. */
    static boolean selector(class_3222 p) { return p.method_31548().method_5438(4).name().contains("Takım Seçici"); }

    static String said(class_3222 p) { return String.join("\n", p.received); }

    /** The ids of the server's worlds whose id starts with the prefix. */
    static List<String> worlds(String prefix) {
        List<String> ids = new ArrayList<>();
        for (class_3218 w : host.server.method_3738()) {
            String id = w.method_27983().method_29177().toString();
            if (id.startsWith(prefix)) ids.add(id);
        }
        return ids;
    }

    /** Ticks until the match is over and its three worlds are gone. */
    static void finish(MorphHuntGame game) {
        String id = game.dimensions().overworld().method_27983().method_29177().toString();
        String prefix = id.substring(0, id.length() - "overworld".length());
        assertEquals(3, worlds(prefix).size());
        host.tickUntil(() -> game.phase().isTerminal() && worlds(prefix).isEmpty(), 200);
    }

    @Test
    void commandAndNpcQueueWithTeamCompassAndWorldsPreparedAhead() {
        class_3222 ada = host.join("mhAda");
        class_3222 ben = host.join("mhBen");
        host.command(ada, "/morphhunt");
        var npc = BelrorexPlatform.get().services().get(NpcService.class).spawn(host.server, host.server.method_30002(),
                new class_243(3, 64, 3), 0f, 0f, "MorphHunt", "morphhunt_lobby");
        host.interact(ben, npc.npc());
        var lobby = BelrorexPlatform.get().services().get(QueueService.class).getLobby("morphhunt_1");
        assertTrue(lobby.players.contains(ada.method_5667()) && lobby.players.contains(ben.method_5667()));

        host.tickUntil(() -> selector(ada) && selector(ben), 40);
        use(ada, 4);
        assertTrue(said(ada).contains("screen: Takım Seç | 11: §c§lHUNTER §7(Avcı)"), said(ada));
        host.clickSlot(ada, 15);
        assertSame(MorphHuntTeam.RUNNER, MorphHuntTeamSelector.get().getPendingTeam(ada.method_5667()));
        assertTrue(said(ada).contains("Runner §atakımına katıldın!"));

        // Two queued: the next match's worlds are opened ahead (overworld, nether, end).
        host.tickUntil(() -> worlds("belrorex_morphhunt:").size() == 3, 40);
        assertTrue(worlds("belrorex_morphhunt:").stream().allMatch(id -> id.contains(":pregen-")), worlds("belrorex_morphhunt:").toString());

        // The match plays in the prepared worlds; a runner leaving with /lobi hands the hunters the win.
        MorphHuntGame game = until(ada, MorphHuntPhase.RUNNING);
        assertTrue(ada.method_51469().method_27983().method_29177().method_12832().startsWith("pregen-"));
        assertSame(MorphHuntTeam.RUNNER, game.teamOf(ada.method_5667()));
        host.command(ada, "/lobi");
        assertSame(MorphHuntTeam.HUNTER, game.winningTeam());
        finish(game);
    }

    @Test
    void undecidedPlayersAreBalancedThenHuntersFreezeAndTrackTheRunner() {
        List<class_3222> ps = queue("mhCem=HUNTER", "mhDeniz", "mhEce");
        MorphHuntGame game = until(ps.get(0), MorphHuntPhase.HUNTER_FREEZE);

        // Nobody picked runner: the undecided became hunters, then one hunter was made the runner.
        assertEquals(2, game.hunterCount());
        assertEquals(1, game.runnerCount());
        class_3222 runner = ps.stream().filter(p -> game.teamOf(p.method_5667()) == MorphHuntTeam.RUNNER).findFirst().orElseThrow();
        assertTrue(said(runner).contains("Rastgele Runner olarak seçildin!"));
        // Lives from the config file (2/2); spawns in the match overworld: hunters near 0,0, the runner on the ring.
        class_3218 world = game.dimensions().overworld();
        for (class_3222 p : ps) {
            assertEquals(2, game.livesOf(p.method_5667()));
            assertSame(world, p.method_51469());
            double r = Math.hypot(p.method_23317() - 0.5, p.method_23321() - 0.5);
            assertTrue(p == runner ? r > 7 && r < 11 : r < 3.5, p.method_7334().name() + " at " + r);
        }
        // The freeze: hunters slowed and held in place, every player's ability menu open.
        class_3222 hunter = ps.stream().filter(p -> p != runner).findFirst().orElseThrow();
        assertNotNull(hunter.method_6112(class_1294.field_5909));
        var anchor = hunter.method_73189();
        hunter.setPosition(anchor.field_1352 + 3, anchor.field_1351, anchor.field_1350);
        host.tick();
        assertEquals(anchor.toString(), hunter.method_73189().toString());
        assertTrue(said(hunter).contains("screen: Hunter — Yeteneğin"));
        assertTrue(said(runner).contains("screen: Runner — Yetenek Seç (0/3)"));

        // The run: the freeze lifts, the runner gets the default abilities, hunters a compass pointing at the runner.
        host.tickUntil(() -> game.morphPhase() == MorphHuntPhase.RUNNING, 40);
        assertNull(hunter.method_6112(class_1294.field_5909));
        assertTrue(runner.method_31548().method_5438(0).name().contains("Shrink"));
        host.tick(20);
        var tracker = hunter.method_31548().method_5438(1);
        assertTrue(tracker.name().contains("Gelişmiş Pusula"));
        assertEquals(runner.method_24515(), tracker.method_58694(class_9334.field_49614).target().orElseThrow().comp_2208());

        host.command(runner, "/lobi");
        finish(game);
    }

    @Test
    void aDeathCostsALifeUntilSpectatingAndHuntersWinWhenNoRunnerIsLeft() {
        List<class_3222> ps = queue("mhFatih=HUNTER", "mhGul=HUNTER", "mhHakan=RUNNER");
        class_3222 h1 = ps.get(0), h2 = ps.get(1), runner = ps.get(2);
        MorphHuntGame game = until(h1, MorphHuntPhase.RUNNING);

        // Hunters cannot hurt hunters.
        assertFalse(host.kill(h1, h2));
        assertEquals(2, game.livesOf(h2.method_5667()));
        // A death costs a life and respawns the player within 5 blocks of the centre.
        runner.setPosition(100, 65, 100);
        host.kill(h1, runner);
        assertEquals(1, game.livesOf(runner.method_5667()));
        assertTrue(Math.hypot(runner.method_23317(), runner.method_23321()) < 7);
        assertEquals(runner.method_6063(), runner.method_6032());
        assertTrue(said(h2).contains("mhHakan §cöldü §7— §a1 §7can kaldı"), said(h2));
        host.tick(20);
        assertTrue(said(runner).contains("sidebar: Morph Hunt |     Asimetrik Av | ────────── | Faz: Av | Takım: Runner | Can: 1"), said(runner));

        // The last life: the runner spectates, no runner is left, the hunters win and are paid (kills too).
        host.kill(h1, runner);
        assertSame(class_1934.field_9219, runner.gameMode());
        assertSame(MorphHuntTeam.HUNTER, game.winningTeam());
        assertTrue(said(h1).contains("+ 400 coin"), said(h1));
        assertTrue(said(h2).contains("+ 300 coin"));
        assertTrue(said(runner).contains("+ 50 coin"));

        // Everyone is sent back to the lobby spawn and the match worlds are deleted.
        finish(game);
        for (class_3222 p : ps) {
            assertSame(host.server.method_30002(), p.method_51469());
            assertEquals("(8.5, 64.0, 15.5)", p.method_73189().toString());
            assertSame(class_1934.field_9215, p.gameMode());
        }
    }

    @Test
    void runnersWinWhenNoHunterIsLeft() {
        List<class_3222> ps = queue("mhIlker=HUNTER", "mhJale=RUNNER");
        MorphHuntGame game = until(ps.get(0), MorphHuntPhase.RUNNING);
        host.die(ps.get(0));
        host.die(ps.get(0));
        assertSame(class_1934.field_9219, ps.get(0).gameMode());
        assertSame(MorphHuntTeam.RUNNER, game.winningTeam());
        assertTrue(said(ps.get(1)).contains("Tüm hunter'lar elendi"));
        assertTrue(said(ps.get(1)).contains("+ 300 coin"));
        finish(game);
    }

    @Test
    void runnersWinWhenTheDragonOfTheMatchEndIsKilled() {
        List<class_3222> ps = queue("mhKaan=HUNTER", "mhLale=RUNNER");
        MorphHuntGame game = until(ps.get(0), MorphHuntPhase.RUNNING);
        class_1297 dragon = game.dimensions().end().entities().stream()
                .filter(e -> e instanceof class_1510).findFirst().orElseThrow();
        host.kill(ps.get(1), (class_1510) dragon);
        assertSame(MorphHuntTeam.RUNNER, game.winningTeam());
        assertTrue(said(ps.get(0)).contains("Ender Dragon öldürüldü!"));
        finish(game);
    }

    @Test
    void eachAbilityWorksFromItsItemWithItsCooldown() {
        List<class_3222> ps = queue("mhMert=HUNTER", "mhNur=RUNNER", "mhOya=RUNNER");
        class_3222 hunter = ps.get(0), nur = ps.get(1), oya = ps.get(2);
        until(hunter, MorphHuntPhase.HUNTER_FREEZE);
        // Nur picks Block Morph, Freeze Pulse and Leap and confirms; Oya keeps the default three.
        for (int slot : new int[] {11, 15, 12, 22}) host.clickSlot(nur, slot);
        MorphHuntGame game = until(hunter, MorphHuntPhase.RUNNING);
        nur.setPosition(hunter.method_23317() + 3, hunter.method_23318(), hunter.method_23321());
        oya.setPosition(hunter.method_23317() - 3, hunter.method_23318(), hunter.method_23321());

        use(hunter, 0);   // Reveal Pulse: the runners nearby glow.
        assertNotNull(nur.method_6112(class_1294.field_5912));
        assertNotNull(oya.method_6112(class_1294.field_5912));
        use(hunter, 0);
        assertEquals("actionbar: §cBu yetenek 40 saniye sonra hazır.", last(hunter));

        use(nur, 0);      // Block Morph with no block in sight is refused and costs no cooldown.
        assertEquals("actionbar: §cBir bloğa bakman lazım.", last(nur));
        host.place(nur, new class_2338((int) Math.floor(nur.method_23317()), (int) nur.method_23318() + 1, (int) Math.floor(nur.method_23321()) + 2));
        use(nur, 0);
        MorphEngine morphs = BelrorexPlatform.get().services().get(MorphEngine.class);
        assertTrue(morphs.isMorphed(nur));
        use(nur, 1);      // Freeze Pulse: the hunter nearby is slowed.
        assertNotNull(hunter.method_6112(class_1294.field_5909));
        use(nur, 2);      // Leap: up, with slow falling.
        assertEquals(1.4, nur.method_18798().field_1351);
        assertNotNull(nur.method_6112(class_1294.field_5906));
        use(nur, 1);
        assertEquals("actionbar: §cBu yetenek 90 saniye sonra hazır.", last(nur));

        use(oya, 0);      // Shrink.
        assertEquals(0.35, oya.method_5996(class_5134.field_47760).value());
        use(oya, 2);      // Invisibility.
        assertNotNull(oya.method_6112(class_1294.field_5905));
        use(oya, 1);      // Leap's cooldown is Oya's own, not Nur's.
        assertEquals(1.4, oya.method_18798().field_1351);
        use(oya, 0);
        assertEquals("actionbar: §cBu yetenek 180 saniye sonra hazır.", last(oya));

        // Shrink (30 s) and Block Morph (25 s) run out by themselves.
        host.tick(400);
        assertEquals(0.35, oya.method_5996(class_5134.field_47760).value());
        assertTrue(morphs.isMorphed(nur));
        host.tick(200);
        assertEquals(1.0, oya.method_5996(class_5134.field_47760).value());
        assertFalse(morphs.isMorphed(nur));

        host.command(nur, "/lobi");
        host.command(oya, "/lobi");
        finish(game);
    }

    @Test
    void aMatchStoppedWhileItsWorldsAreStillPreparedEndsWithoutStarting() {
        MorphHuntPregenManager.cancelPending();
        List<class_3222> ps = List.of(host.join("mhUmut"), host.join("mhVedat"));
        BelrorexPlatform platform = BelrorexPlatform.get();
        ArenaTemplate sentinel = new ArenaTemplate(class_2960.method_60655("belrorex_morphhunt", "dummy"), "MorphHunt",
                run.resolve("templates/morphhunt_dummy"), Map.of(), Map.of());
        CompletableFuture<GameInstance> launch = GameLauncher.launch(new GameLauncher.LaunchRequest(host.server,
                platform.services(), platform.asyncPool(), MorphHuntGameDefinition.MODE_ID, sentinel, ps, platform::registerInstance));
        host.tickUntil(launch::isDone, 100);
        MorphHuntGame game = (MorphHuntGame) launch.join();

        game.stop(EndReason.ABORTED);
        host.tickUntil(() -> game.phase().isTerminal(), 200);
        assertFalse(said(ps.get(0)).contains("MAÇ BAŞLADI"), said(ps.get(0)));
    }

    @Test
    void manhuntOlumShowsAndSetsLivesForOperatorsOnly() {
        class_3222 op = host.join("mhPelin");
        class_3222 player = host.join("mhRamiz");
        host.op(op);
        host.command(player, "/manhunt olum runner 5");
        assertFalse(said(player).contains("ölme hakkı"));
        host.command(op, "/manhunt olum hunter");
        assertEquals("chat: §7Hunter ölme hakkı: §a2", last(op));   // the config file's value
        host.command(op, "/manhunt olum runner 1");
        assertTrue(last(op).contains("Runner ölme hakkı: §62 §7→ §a1"), last(op));

        List<class_3222> ps = queue("mhSaadet=HUNTER", "mhTarik=RUNNER");
        MorphHuntGame game = until(ps.get(0), MorphHuntPhase.RUNNING);
        assertEquals(1, game.livesOf(ps.get(1).method_5667()));
        host.command(op, "/manhunt olum runner 2");
        host.command(ps.get(1), "/lobi");
        finish(game);
    }
}

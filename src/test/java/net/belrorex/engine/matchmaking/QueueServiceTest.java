/*
 * Runs the platform's queue service on a started host. Before the start, a wait-lobby template is
 * written into the run directory with its lobby spawn at x 3.5, y 99, z 3.5. Two modes are
 * registered once for all tests: duel needs exactly 2 players, solo takes 1 to 4, and both have a
 * 40-tick countdown and the same trigger. The trigger records each launched player set and
 * releases the arena at once, so launches can be seen without a game running. The host, queue and
 * launched list are static and shared, so each test joins its own players.
 */
package net.belrorex.engine.matchmaking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** The queue as the platform runs it, with a wait-lobby template in the run directory. */
class QueueServiceTest {

    @TempDir static Path run;
    static Host host;
    static QueueService queue;
    static final List<Set<UUID>> launched = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // The lobby spawn in this arena.json is the x that the first test checks alice's position
        // against.
        Files.createDirectories(run.resolve("templates/nl_waitlobby"));
        Files.writeString(run.resolve("templates/nl_waitlobby/arena.json"), "{\"spawns\": {\"lobby\": [{\"x\": 3.5, \"y\": 99, \"z\": 3.5}]}}");
        host = Host.start(run);
        queue = BelrorexPlatform.get().services().get(QueueService.class);
        ArenaTemplate map = new ArenaTemplate(class_2960.method_60655("belrorex_platform", "map"), "Map", run, Map.of(), Map.of());
        MatchTrigger trigger = (server, mode, template, arena, players) -> {
            launched.add(players);
            BelrorexPlatform.get().services().get(ArenaService.class).release(arena);
        };
        queue.registerMode(new MatchConfig("duel", "Düello", List.of(map), 2, 2, 40, trigger));
        queue.registerMode(new MatchConfig("solo", "Solo", List.of(map), 1, 4, 40, trigger));
    }

    @Test
    void unknownModeIsRefusedAndAPlayerIsInOneLobbyAtATime() {
        class_3222 alice = host.join("alice");
        assertFalse(queue.joinQueue(alice, "nope", null));
        // The refusal is sent to her as chat, so the last received line holds it.
        assertTrue(alice.received.get(alice.received.size() - 1).contains("Bilinmeyen oyun modu"));

        assertTrue(queue.joinQueue(alice, "duel", null));
        // Joining moves alice from the overworld into the wait-lobby world. The test waits up to
        // 200 ticks for the move.
        host.tickUntil(() -> alice.method_51469() != host.server.method_30002(), 200);
        // 3.5 is the spawn x written into arena.json.
        assertEquals(3.5, alice.method_23317());
        // Joining a second mode moves her out of the first: the duel lobby is left empty, so a
        // player is in one lobby at a time.
        assertTrue(queue.joinQueue(alice, "solo", null));
        assertTrue(queue.getLobby("solo").players.contains(alice.method_5667()));
        assertTrue(queue.getLobby("duel").players.isEmpty());

        // /lobi clears her from every lobby. Two ticks later she is back in the overworld at x
        // 8.5, z 15.5.
        host.command(alice, "/lobi");
        assertTrue(queue.allLobbies().stream().allMatch(l -> l.players.isEmpty()));
        host.tick(2);
        assertEquals(host.server.method_30002(), alice.method_51469());
        assertEquals(8.5, alice.method_23317());
        assertEquals(15.5, alice.method_23321());
    }

    @Test
    void countdownResetsBelowTheMinimumAndLaunchesAtZero() {
        class_3222 bob = host.join("bob");
        class_3222 carol = host.join("carol");
        queue.joinQueue(bob, "duel", null);
        queue.joinQueue(carol, "duel", null);
        WaitLobby lobby = queue.getLobby("duel");
        host.tick(10);
        // Two players reach the duel minimum, so the countdown runs: 40 minus 10 ticks leaves 30.
        assertEquals(30, lobby.prepTicksRemaining());

        queue.leaveQueue(carol.method_5667());
        host.tick(1);
        // Dropping below the minimum resets the countdown to the full 40.
        assertEquals(40, lobby.prepTicksRemaining());
        queue.joinQueue(carol, "duel", null);
        host.tick(1);
        // Back at two players, it counts down again from 40, reaching 39 after one tick.
        assertEquals(39, lobby.prepTicksRemaining());

        class_3222 dave = host.join("dave");
        // Duel is full at 2 of 2. A third player is refused, and the message shows the count.
        assertFalse(queue.joinQueue(dave, "duel", null));
        assertTrue(dave.received.get(dave.received.size() - 1).contains("sırası dolu (2/2)"), dave.received.toString());

        // At zero the trigger fires with both players, and the duel lobby is removed, so getLobby
        // returns null.
        host.tickUntil(() -> !launched.isEmpty(), 200);
        assertEquals(Set.of(bob.method_5667(), carol.method_5667()), launched.get(0));
        assertNull(queue.getLobby("duel"));
    }
}

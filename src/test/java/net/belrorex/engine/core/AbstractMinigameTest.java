/*
 * Launches TestGame through GameLauncher on a Host server and checks its lifecycle from the calls
 * it records. The first test follows a match to ENDED: stop moves to ENDING, the arena world
 * survives 99 more ticks and goes on the next one, with sessions released. The second checks that
 * a stop issued while the move to RUNNING is still deferred is not undone by that move.
 */
package net.belrorex.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.session.SessionRegistry;
import net.minecraft.class_1934;
import net.minecraft.class_3222;

class AbstractMinigameTest {

    @Test
    void phasesRunToEndedOnTheBusAndStopReleasesSessionsAndArena(@TempDir Path dir) {
        Host host = new Host(dir);
        ServiceRegistry services = TestGame.services(host);
        class_3222 alice = host.join("alice");
        class_3222 bob = host.join("bob");
        List<GameInstance> launched = new ArrayList<>();
        // The launched callback receives the running instance, checked against the list below.
        CompletableFuture<GameInstance> future = GameLauncher.launch(new GameLauncher.LaunchRequest(
                host.server, services, TestGame.POOL, TestGame.ID, TestGame.template(dir), List.of(alice, bob),
                launched::add));
        host.tickUntil(future::isDone, 2000);
        TestGame game = (TestGame) future.join();
        assertEquals(List.of(game), launched);
        assertEquals(GameLifecycle.RUNNING, game.phase());

        var arenaKey = game.ctx.arena.world().method_27983();
        game.tick();
        game.stop(EndReason.VICTORY);
        // stop changes the player's game mode at once, before the game reaches ENDED.
        assertEquals(class_1934.field_9219, alice.gameMode());

        // After stop there are 99 ticks in ENDING with the arena still loaded; the 100th tick
        // moves to ENDED and removes it.
        for (int i = 0; i < 99; i++) game.tick();
        assertEquals(GameLifecycle.ENDING, game.phase());
        assertNotNull(host.server.method_3847(arenaKey));
        game.tick();

        assertEquals(List.of("CREATED>STARTING", "STARTING>RUNNING", "tick", "RUNNING>ENDING", "stop VICTORY",
                "ENDING>ENDED"), game.calls);
        SessionRegistry sessions = services.get(SessionRegistry.class);
        assertFalse(sessions.get(bob.method_5667()).orElseThrow().isInGame());
        assertNull(host.server.method_3847(arenaKey));
        // Participants still include a player after the game has ended.
        assertTrue(game.participants().contains(alice.method_5667()));
    }

    @Test
    void aStopBeforeTheGameRunsIsNotUndoneByTheTaskThatWouldHaveStartedIt(@TempDir Path dir) {
        Host host = new Host(dir);
        // A static flag, reset in finally so later tests launch normally even if this one fails.
        TestGame.deferRunning = true;
        CompletableFuture<GameInstance> future;
        try {
            future = GameLauncher.launch(new GameLauncher.LaunchRequest(host.server, TestGame.services(host),
                    TestGame.POOL, TestGame.ID, TestGame.template(dir), List.of(host.join("alice"), host.join("bob")), null));
            host.tickUntil(future::isDone, 2000);
        } finally {
            TestGame.deferRunning = false;
        }
        TestGame game = (TestGame) future.join();
        // Stopped while still STARTING, before the deferred task has moved the game to RUNNING.
        game.stop(EndReason.ABORTED);

        for (int i = 0; i < 100; i++) game.tick();
        // No STARTING>RUNNING entry appears, even after 100 ticks, so the deferred task did not
        // restart the stopped game.
        assertEquals(List.of("CREATED>STARTING", "STARTING>ENDING", "stop ABORTED", "ENDING>ENDED"), game.calls);
    }
}

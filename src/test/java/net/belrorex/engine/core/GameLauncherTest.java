/*
 * Checks GameLauncher's failure paths on a Host server with TestGame. Too few players throws
 * before any arena world is made; a start that throws, or a join hook that throws, gives back the
 * players' session claims, and in the start case the arena world too. Failures are switched on
 * with static TestGame flags that each test resets in finally.
 */
package net.belrorex.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.session.SessionRegistry;
import net.minecraft.class_3222;

class GameLauncherTest {

    /**
     * A new temporary directory for each test.
     */
    @TempDir Path dir;

    /**
     * Counts the server's loaded worlds; each arena adds one.
     */
    static long worlds(Host host) {
        return StreamSupport.stream(host.server.method_3738().spliterator(), false).count();
    }

    @Test
    void playerCountOutsideTheBoundsThrowsBeforeAnyArenaIsTaken() {
        Host host = new Host(dir);
        ServiceRegistry services = TestGame.services(host);
        var request = new GameLauncher.LaunchRequest(host.server, services, TestGame.POOL, TestGame.ID,
                TestGame.template(dir), List.of(host.join("alice")), null);

        assertThrows(IllegalStateException.class, () -> GameLauncher.launch(request));
        // A few ticks give any allocation time to appear; the count of 1 shows none was made.
        host.tick(5);
        assertEquals(1, worlds(host));
    }

    @Test
    void failedStartGivesBackTheClaimedSessionsAndTheArena() {
        Host host = new Host(dir);
        ServiceRegistry services = TestGame.services(host);
        // The arena is allocated beforehand, so launchWithArena is used and the request's template
        // is null.
        CompletableFuture<ArenaInstance> allocation = services.get(ArenaService.class).allocate(TestGame.template(dir));
        host.tickUntil(allocation::isDone, 2000);
        ArenaInstance arena = allocation.join();
        class_3222 alice = host.join("alice");
        class_3222 bob = host.join("bob");

        TestGame.failStart = true;
        try {
            assertThrows(IllegalStateException.class, () -> GameLauncher.launchWithArena(
                    new GameLauncher.LaunchRequest(host.server, services, TestGame.POOL, TestGame.ID, null,
                            List.of(alice, bob), null), arena));
        } finally {
            TestGame.failStart = false;
        }

        SessionRegistry sessions = services.get(SessionRegistry.class);
        assertFalse(sessions.get(alice.method_5667()).orElseThrow().isInGame());
        assertFalse(sessions.get(bob.method_5667()).orElseThrow().isInGame());
        // The failed start also released the arena, so its world is no longer registered.
        assertNull(host.server.method_3847(arena.world().method_27983()));
    }

    @Test
    void aJoinHookThatThrowsGivesBackThatPlayersClaimToo() {
        Host host = new Host(dir);
        ServiceRegistry services = TestGame.services(host);
        CompletableFuture<ArenaInstance> allocation = services.get(ArenaService.class).allocate(TestGame.template(dir));
        host.tickUntil(allocation::isDone, 2000);
        class_3222 alice = host.join("alice");

        // Only the join hook fails, so the claims must be given back on that path as well.
        TestGame.failJoin = true;
        try {
            assertThrows(IllegalStateException.class, () -> GameLauncher.launchWithArena(
                    new GameLauncher.LaunchRequest(host.server, services, TestGame.POOL, TestGame.ID, null,
                            List.of(alice, host.join("bob")), null), allocation.join()));
        } finally {
            TestGame.failJoin = false;
        }

        // Alice's claim is free again even though the launch threw while players were joining.
        assertFalse(services.get(SessionRegistry.class).get(alice.method_5667()).orElseThrow().isInGame());
    }
}

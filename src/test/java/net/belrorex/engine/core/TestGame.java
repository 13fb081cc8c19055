/*
 * Minimal game for the launcher and minigame tests. DEFINITION hands out a new TestGame for each
 * context, and each instance records phase changes, ticks and stops in calls, so tests can assert
 * on their order. Three static flags make start or join throw, or put off entering the running
 * phase by one scheduler tick. Being static, the flags hold for every instance until a test resets
 * them. services builds the registry a launch reads: a game registry holding DEFINITION, a session
 * registry, and an arena service on the host's server that is handed POOL.
 */
package net.belrorex.engine.core;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import host.Host;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.arena.FantasyArenaService;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.session.SessionRegistry;
import net.minecraft.class_2960;

/** A small game definition for the launcher and minigame tests: 2 to 4 players. */
final class TestGame extends AbstractMinigame {

    static final class_2960 ID = class_2960.method_60655("belrorex_platform", "test");
    /**
     * Shared by every arena service that services() builds, so all launches in a test run share
     * the same two threads.
     */
    static final ExecutorService POOL = Executors.newFixedThreadPool(2);

    static boolean failStart, failJoin, deferRunning;
    /**
     * Entries are "previous>current" for each phase change, "tick" for each tick and "stop " plus
     * the reason, kept in the order they happen.
     */
    final List<String> calls = new ArrayList<>();

    TestGame(GameContext ctx) {
        super(ctx);
        // The subscription is made in the constructor, so phase changes are recorded from the
        // instance's creation on.
        ctx.localBus.subscribe(LifecyclePhaseChangeEvent.class, e -> calls.add(e.previous() + ">" + e.current()));
    }

    @Override protected void onStart() {
        if (failStart) throw new IllegalStateException("start failed");
        // With deferRunning set, the running phase starts one tick later. Between the two, the
        // game has started but is not yet running.
        if (deferRunning) ctx.scheduler.runLater(1, this::enterRunning);
        else enterRunning();
    }
    @Override protected void onPlayerJoined(PlayerSession session) {
        if (failJoin) throw new IllegalStateException("join failed");
    }
    @Override protected void onTick() { calls.add("tick"); }
    @Override protected void onStop(EndReason reason) { calls.add("stop " + reason); }

    static final GameDefinition DEFINITION = new GameDefinition() {
        @Override public class_2960 id() { return ID; }
        @Override public String displayName() { return "Test"; }
        @Override public int minPlayers() { return 2; }
        @Override public int maxPlayers() { return 4; }
        @Override public GameInstance create(GameContext ctx) { return new TestGame(ctx); }
    };

    /** The services a launch needs, on the host's server. */
    static ServiceRegistry services(Host host) {
        ServiceRegistry services = new ServiceRegistry();
        GameRegistry games = new GameRegistry();
        games.register(DEFINITION);
        services.register(GameRegistry.class, games);
        services.register(SessionRegistry.class, new SessionRegistry());
        // The arena service works in the belrorex_platform namespace on the host's server and is
        // given the shared POOL.
        services.register(ArenaService.class, new FantasyArenaService(host.server, "belrorex_platform", POOL));
        return services;
    }

    /**
     * A template with path "map", display name "Map" and its files under dir. Both maps are left
     * empty.
     */
    static ArenaTemplate template(Path dir) {
        return new ArenaTemplate(class_2960.method_60655("belrorex_platform", "map"), "Map", dir,
                Map.of(), Map.of());
    }
}

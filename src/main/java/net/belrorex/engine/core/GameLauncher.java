package net.belrorex.engine.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.events.EventBus;
import net.belrorex.engine.events.EventBusImpl;
import net.belrorex.engine.scheduler.SchedulerImpl;
import net.belrorex.engine.session.SessionRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrates a minigame startup: allocate an arena, reserve players,
 * instantiate the {@link GameInstance}, hand it a {@link GameContext},
 * and call {@link GameInstance#start()}.
 *
 * <p>Stateless — every dependency is passed in explicitly.
 */
public final class GameLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(GameLauncher.class);

    private GameLauncher() {}

    /**
     * Launch a request.
     *
     * <p>Flow:
     * <ol>
     *   <li>Validate the player count against the game definition</li>
     *   <li>Allocate an arena asynchronously</li>
     *   <li>{@code GameRegistry.get(modeId).create(ctx)}</li>
     *   <li>For each player: {@code sessionRegistry.getOrCreate(player)} +
     *       {@code claim(uuid, instanceId)}</li>
     *   <li>{@code inst.start()} and return the live instance</li>
     * </ol>
     * On any failure mid-flight: roll back claims, release arena, rethrow.
     */
    public static CompletableFuture<GameInstance> launch(LaunchRequest req) {
        // Lookup and count validation throw synchronously from launch, not through the returned
        // future, and before any arena is allocated.
        GameDefinition def = req.services.get(GameRegistry.class).get(req.modeId);
        validatePlayerCount(def, req);

        ArenaService arenas = req.services.get(ArenaService.class);
        SessionRegistry sessions = req.services.get(SessionRegistry.class);

        return arenas.allocate(req.template)
            .thenApply(arena -> {
                GameInstance instance = buildAndStart(def, req, arena, sessions);
                // Only called after start() has returned normally.
                req.onLaunched.accept(instance);
                return instance;
            });
    }

    /**
     * Variant for when the arena is already allocated.
     */
    public static GameInstance launchWithArena(@NotNull LaunchRequest req, @NotNull ArenaInstance arena) {
        GameDefinition def = req.services.get(GameRegistry.class).get(req.modeId);
        validatePlayerCount(def, req);

        SessionRegistry sessions = req.services.get(SessionRegistry.class);
        GameInstance instance = buildAndStart(def, req, arena, sessions);
        req.onLaunched.accept(instance);
        return instance;
    }

    private static void validatePlayerCount(GameDefinition def, LaunchRequest req) {
        // Counts requested players, not those claimed later. With min 2 and max 8, sizes 2 to 8
        // pass.
        if (req.participants.size() < def.minPlayers()) {
            throw new IllegalStateException(
                "Not enough players: have " + req.participants.size() + ", need at least " + def.minPlayers());
        }
        if (req.participants.size() > def.maxPlayers()) {
            throw new IllegalStateException(
                "Too many players: have " + req.participants.size() + ", max " + def.maxPlayers());
        }
    }

    private static GameInstance buildAndStart(
        GameDefinition def,
        LaunchRequest req,
        ArenaInstance arena,
        SessionRegistry sessions
    ) {
        UUID instanceId = UUID.randomUUID();
        SchedulerImpl scheduler = new SchedulerImpl(req.asyncPool);
        // The server's execute is handed to the scheduler as its server-thread dispatcher.
        scheduler.setServerThreadDispatcher(req.server::execute);
        EventBus localBus = new EventBusImpl();
        // The suffix is the first 8 characters of the UUID, i.e. its first hex group, such as
        // "3f2a9c1e".
        Logger log = LoggerFactory.getLogger("belrorex-"
            + req.modeId.method_12832() + "-"
            + instanceId.toString().substring(0, 8));

        GameContext ctx = new GameContext(
            instanceId, req.modeId, req.server, req.services,
            localBus, scheduler, arena, log);

        GameInstance instance;
        try {
            instance = def.create(ctx);
        } catch (Throwable t) {
            LOG.error("GameDefinition.create failed for mode {} — releasing arena", req.modeId, t);
            // No claims exist yet, so only the arena needs returning.
            releaseQuietly(req, arena);
            throw t;
        }

        // Track successful session claims so they can be rolled back if
        // instance.start() throws partway through.
        List<UUID> claimed = new ArrayList<>();
        try {
            for (class_3222 p : req.participants) {
                // Ensures a session exists before claim looks it up.
                sessions.getOrCreate(p);
                final UUID puuid = p.method_5667();
                // An unclaimable player is skipped with a warning, not failed. The match may start
                // below the validated minPlayers.
                sessions.claim(puuid, instanceId).ifPresentOrElse(
                    ticket -> {
                        // Recorded before the join hook, so a hook that throws still has the
                        // claim rolled back.
                        claimed.add(puuid);
                        instance.onPlayerJoin(ticket.session());
                    },
                    () -> LOG.warn("Could not claim {} for instance {} — already in another game",
                        p.method_5477().getString(), instanceId));
            }
            if (claimed.isEmpty()) {
                // Only zero successful claims aborts the launch.
                throw new IllegalStateException("No players could be claimed for instance " + instanceId);
            }

            // If start() throws, AbstractMinigame has already run stop(ERROR) before this catch
            // runs.
            instance.start();
            return instance;
        } catch (Throwable t) {
            LOG.error("Instance start failed for mode {} (instance {}) — rolling back claims + arena",
                req.modeId, instanceId, t);
            for (UUID uuid : claimed) {
                // Release failures are swallowed so every claim and the arena still get released.
                try { sessions.release(uuid); } catch (Throwable ignored) {}
            }
            releaseQuietly(req, arena);
            // Rethrowing a caught Throwable compiles because the try body throws no checked
            // exceptions.
            throw t;
        }
    }

    private static void releaseQuietly(LaunchRequest req, ArenaInstance arena) {
        try {
            ArenaService arenas = req.services.get(ArenaService.class);
            arenas.release(arena);
        } catch (Throwable rt) {
            LOG.warn("Defensive arena release failed (instance may still leak)", rt);
        }
    }

    /** Parameters describing a single match request. */
    public static final class LaunchRequest {
        public final MinecraftServer server;
        public final ServiceRegistry services;
        /** Pool handed to the instance's scheduler for async work. */
        public final ExecutorService asyncPool;
        public final class_2960 modeId;
        /** May be null. */
        @Nullable
        public final ArenaTemplate template;
        public final Collection<class_3222> participants;
        /** Optional callback invoked after the {@code GameInstance} has been
            built and started. Defaults to no-op. */
        public final Consumer<GameInstance> onLaunched;

        public LaunchRequest(
            MinecraftServer server,
            ServiceRegistry services,
            ExecutorService asyncPool,
            class_2960 modeId,
            @Nullable ArenaTemplate template,
            Collection<class_3222> participants,
            Consumer<GameInstance> onLaunched
        ) {
            this.server = server;
            this.services = services;
            this.asyncPool = asyncPool;
            this.modeId = modeId;
            this.template = template;
            this.participants = participants;
            // A null callback becomes a no-op so callers never need a null check.
            this.onLaunched = onLaunched != null ? onLaunched : i -> {};
        }
    }
}

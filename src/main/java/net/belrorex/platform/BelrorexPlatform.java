/*
 * Boots the game engine and keeps it running. At mod initialization it builds the process-wide
 * services and publishes them by type in a ServiceRegistry: event bus, sessions, game registry,
 * scheduler and config. It also registers network payloads, commands, and lifecycle and connection
 * hooks. Services that need a running server are built in onServerStarting: arenas, scoreboard,
 * morph, storage, profiles, matchmaking, lobby guard and NPCs. Until that runs, getOrNull lookups
 * for them return null, so every hook checks before use. An end-of-tick hook drives the scheduler
 * and each registered GameInstance; stopping finalises instances and saves config, and stopped
 * closes the database and Redis.
 */
package net.belrorex.platform;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.FantasyArenaService;
import net.belrorex.engine.bootstrap.BootstrapExtractor;
import net.belrorex.engine.config.ConfigService;
import net.belrorex.engine.config.ConfigServiceImpl;
import net.belrorex.engine.core.GameRegistry;
import net.belrorex.engine.core.ServiceRegistry;
import net.belrorex.engine.events.EventBus;
import net.belrorex.engine.events.EventBusImpl;
import net.belrorex.engine.morph.MorphRegistry;
import net.belrorex.engine.morph.MorphSnapRequestPayload;
import net.belrorex.engine.morph.MorphSyncPayload;
import net.belrorex.engine.npc.NpcCommand;
import net.belrorex.engine.scheduler.Scheduler;
import net.belrorex.engine.scheduler.SchedulerImpl;
import net.belrorex.engine.session.ForceLeaveRegistry;
import net.belrorex.engine.session.SessionRegistry;
import net.belrorex.engine.storage.DatabaseConfig;
import net.belrorex.engine.storage.DatabaseService;
import net.belrorex.engine.storage.JedisRedisService;
import net.belrorex.engine.storage.RedisConfig;
import net.belrorex.engine.storage.RedisService;
import net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Belrorex Platform engine entry point.
 *
 * Instantiates and registers the core engine services, wires commands and
 * network payloads, and orchestrates the server lifecycle. No minigames are
 * registered here.
 */
public final class BelrorexPlatform implements ModInitializer {

    /**
     * Used in three places: as the logger name, as the namespace handed to FantasyArenaService,
     * and as the namespace of the wait-lobby identifier.
     */
    public static final String PLATFORM_ID = "belrorex_platform";
    public static final Logger LOG = LoggerFactory.getLogger(PLATFORM_ID);

    /**
     * Assigned at the start of onInitialize and never cleared.
     */
    private static BelrorexPlatform instance;

    /**
     * Returns null if called before onInitialize has run.
     */
    public static BelrorexPlatform get() { return instance; }

    /**
     * Type-keyed lookup shared by all engine code. Callers that may run before onServerStarting
     * use getOrNull and treat null as "not available yet".
     */
    private final ServiceRegistry services = new ServiceRegistry();
    /**
     * Created at construction and shared by the global scheduler and the arena service; it serves
     * every server this process starts. Its threads are daemons, so they never hold the JVM open.
     */
    private final ExecutorService asyncPool = createAsyncPool();

    /**
     * These four are assigned in onInitialize, so the tick and connection hooks registered there
     * can use them without null checks.
     */
    private SessionRegistry sessions;
    private GameRegistry games;
    private EventBus globalBus;
    private SchedulerImpl globalScheduler;
    private ConfigServiceImpl configService;
    /**
     * These three stay null until onServerStarting assigns them. The join hook and onServerStopped
     * check them for that reason.
     */
    private DatabaseService databaseService;
    private RedisService redisService;
    private MorphRegistry morphRegistry;

    public ServiceRegistry services() { return services; }
    public ExecutorService asyncPool() { return asyncPool; }

    @Override
    public void onInitialize() {
        // From this point, the static get() returns this object.
        instance = this;
        LOG.info("Belrorex Platform booting...");

        // Extract bundled bootstrap files into the game directory.
        BootstrapExtractor.run(FabricLoader.getInstance().getGameDir());

        // The bus and the session registry are created before any hook that captures them is
        // registered.
        globalBus = new EventBusImpl();
        sessions = new SessionRegistry();

        games = new GameRegistry();

        // Built on the shared async pool. It gets its server-thread dispatcher only in
        // onServerStarting.
        globalScheduler = new SchedulerImpl(asyncPool);

        // Only the path is fixed here. The file is read in onServerStarting, after the config
        // sections below have been registered.
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("belrorex_platform.json");
        configService = new ConfigServiceImpl(configFile);

        // Network payload registration.
        PayloadTypeRegistry.playS2C().register(MorphSyncPayload.ID,          MorphSyncPayload.CODEC);
        // The payload type is registered before registerGlobalReceiver is called for the same ID.
        PayloadTypeRegistry.playC2S().register(MorphSnapRequestPayload.ID,   MorphSnapRequestPayload.CODEC);

        // Server-side handler for the client snap-teleport request.
        ServerPlayNetworking.registerGlobalReceiver(MorphSnapRequestPayload.ID, (payload, context) -> {
            // A request with no sender player is dropped.
            final class_3222 sender = context.player();
            if (sender == null) return;
            // MorphEngine is registered only in onServerStarting, so snap requests that arrive
            // earlier are ignored.
            final net.belrorex.engine.morph.MorphEngine engine =
                services().getOrNull(net.belrorex.engine.morph.MorphEngine.class);
            if (engine == null) return;
            // The teleport is queued on the server's executor rather than run inside the receiver.
            context.server().execute(() -> engine.requestSnapTeleport(sender));
        });

        // Command registration.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // These run each time the dispatcher fires this callback, and all seven commands go
            // into that dispatcher.
            NpcCommand.register(dispatcher);
            net.belrorex.engine.profile.command.SeviyeCommand.register(dispatcher);
            net.belrorex.engine.profile.command.CoinCommand.register(dispatcher);
            net.belrorex.engine.profile.command.SiralamaCommand.register(dispatcher);
            net.belrorex.engine.profile.command.LobiCommand.register(dispatcher);
            net.belrorex.engine.profile.command.BilgiCommand.register(dispatcher);
            net.belrorex.engine.profile.command.NlhelpCommand.register(dispatcher);
        });

        // Register config sections with defaults.
        configService.register("database", DatabaseConfig.class, new DatabaseConfig());
        // Each section is paired with its type and a fresh default instance. The type is what
        // later configService.get calls look it up by.
        configService.register("redis",    RedisConfig.class,    new RedisConfig());
        configService.register("voxelCollision",
            net.belrorex.engine.morph.policy.VoxelCollisionConfig.class,
            new net.belrorex.engine.morph.policy.VoxelCollisionConfig());
        configService.register("lobby_guard",
            net.belrorex.engine.lobby.LobbyGuardConfig.class,
            new net.belrorex.engine.lobby.LobbyGuardConfig());

        // Services are keyed by interface, so lookups must ask for EventBus.class, Scheduler.class
        // and so on, not the Impl classes.
        services.register(EventBus.class, globalBus);
        services.register(SessionRegistry.class, sessions);
        services.register(GameRegistry.class, games);
        services.register(Scheduler.class, globalScheduler);
        services.register(ConfigService.class, configService);
        // Shared force-leave registry.
        services.register(ForceLeaveRegistry.class, new ForceLeaveRegistry());

        // onServerStarting builds every server-bound service. The stop hooks undo its instances
        // and connections.
        ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);
        ServerLifecycleEvents.SERVER_STOPPING.register(this::onServerStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(this::onServerStopped);

        // Always-on tick orchestration loop for the global scheduler + every active minigame instance.
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            // The scheduler ticks first. Terminal instances are then pruned before the loop, so a
            // game that finished last tick is not ticked again.
            globalScheduler.tickOnce();
            activeInstances.removeIf(inst -> inst.phase().isTerminal());
            // A CopyOnWriteArrayList iterator walks a snapshot, so instances registered during
            // this loop are first ticked on the next server tick. Each tick is wrapped so one
            // failing instance neither stops the others nor escapes into the server tick.
            for (final var inst : activeInstances) {
                try {
                    inst.tick();
                } catch (Throwable t) {
                    LOG.error("Instance tick failed: {}", inst.instanceId(), t);
                }
            }
        });

        // Track player join/leave to keep the SessionRegistry coherent.
        //  - DISCONNECT first unbinds the player from any active instance, THEN
        //    clears the session.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // field_14140 is used as the joining player. If it is null, the join is ignored.
            final var player = handler.field_14140;
            if (player == null) return;
            // Skip NPCs so they don't get player sessions.
            if (player instanceof net.belrorex.engine.npc.FakeNpc) return;
            // The work is deferred to the server executor. It creates the session, replays current
            // morphs to the player, and registers the profile. A profile failure is only logged,
            // so the session still exists.
            server.execute(() -> {
                sessions.getOrCreate(player);
                // morphRegistry is still null if a join is handled before onServerStarting.
                if (morphRegistry != null) morphRegistry.resendAllTo(player);
                // Register the player with the profile system.
                final net.belrorex.engine.profile.ProfileService profiles =
                    services.getOrNull(net.belrorex.engine.profile.ProfileService.class);
                if (profiles != null) {
                    try {
                        // The profile is keyed by method_5667() and the name from method_7334().
                        profiles.ensureRegistered(player.method_5667(), player.method_7334().name());
                    } catch (Throwable t) {
                        LOG.warn("ProfileService.ensureRegistered failed for {}",
                            player.method_7334().name(), t);
                    }
                }
            });
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The value is read in the event thread, so the queued task captures only it and not
            // the handler.
            final var uuid = handler.field_14140.method_5667();
            server.execute(() -> {
                // findInstanceForPlayer resolves the instance through sessions.get. For that
                // reason the leave callback must run before sessions.onDisconnect below.
                sessions.get(uuid).ifPresent(sess -> {
                    // Players not bound to an instance skip the instance lookup but still get the
                    // cleanup below.
                    if (sess.currentInstanceId() == null) return;
                    findInstanceForPlayer(uuid)
                        .ifPresent(inst -> {
                            // A throwing onPlayerLeave is caught so that the session, queue and
                            // stun cleanup still run.
                            try { inst.onPlayerLeave(sess); }
                            catch (Throwable t) {
                                LOG.error("Instance onPlayerLeave failed for {}", uuid, t);
                            }
                        });
                });
                sessions.onDisconnect(uuid);
                // Drop from matchmaking queue if they were waiting.
                final net.belrorex.engine.matchmaking.QueueService q =
                    services.getOrNull(net.belrorex.engine.matchmaking.QueueService.class);
                // Queue and stun services exist only after onServerStarting. Before then,
                // disconnect cleanup ends with the session.
                if (q != null) q.leaveQueue(uuid);
                // Clear any active stun.
                final net.belrorex.engine.matchmaking.PlayerStunService s =
                    services.getOrNull(net.belrorex.engine.matchmaking.PlayerStunService.class);
                if (s != null) s.release(uuid);
            });
        });

        // Morph damage particles.
        net.belrorex.engine.morph.sensory.MorphDamageParticles.register();

        // Automatic respawn handling.
        net.belrorex.engine.session.AutoRespawnService.install(this);

        // onInitialize ends here. Modes are expected to register their instances later through
        // registerInstance.
        LOG.info("Belrorex Platform initialized (engine ready, no modes registered yet).");
    }

    private void onServerStarting(MinecraftServer server) {
        // This is set on every server start, so scheduled tasks dispatch to the current server's
        // executor.
        globalScheduler.setServerThreadDispatcher(server::execute);
        // Loading happens here, after all four sections were registered in onInitialize.
        configService.load();

        // One-shot port migration: a config still holding the old defaults
        // (database on 5432 with the old dev password, redis on 6379) is
        // rewritten to the current defaults and saved. Other explicit
        // overrides are left untouched.
        DatabaseConfig dbCfg = configService.get(DatabaseConfig.class);
        RedisConfig redisCfg = configService.get(RedisConfig.class);
        boolean migrated = false;
        // Both conditions must match. Port 5432 with any other password is left alone, and so is
        // port 5433 with the old password.
        if (dbCfg.port == 5432 && "belrorex_dev_pw".equals(dbCfg.password)) {
            dbCfg.port = 5433;
            dbCfg.password = "";       // passwordless via pg_hba.conf trust
            migrated = true;
            LOG.info("Migrating belrorex_platform.json: database port 5432\u21925433, password cleared (trust auth)");
        }
        // Only the port is checked here. Any config naming 6379 becomes 6380, whatever its other
        // Redis fields hold.
        if (redisCfg.port == 6379) {
            redisCfg.port = 6380;
            migrated = true;
            LOG.info("Migrating belrorex_platform.json: redis port 6379\u21926380");
        }
        // Saving happens only when something changed. If the save fails, startup continues with
        // the migrated values held in memory.
        if (migrated) {
            try { configService.save(); }
            catch (Throwable t) { LOG.warn("Config migration save failed", t); }
        }

        // Registered after load, so the service sees the file's values rather than the default
        // from onInitialize.
        services.register(net.belrorex.engine.morph.policy.VoxelCollisionConfig.class,
            configService.get(net.belrorex.engine.morph.policy.VoxelCollisionConfig.class));

        // The arena service shares the same four-thread async pool as the global scheduler.
        services.register(ArenaService.class, new FantasyArenaService(server, PLATFORM_ID, asyncPool));

        // Scoreboard service (stale objectives cleared first) and its orchestrator.
        final var scoreboardService = new net.belrorex.engine.ui.scoreboard.ScoreboardServiceImpl(server);
        // Stale objectives are cleared before the service is published or the orchestrator
        // installed.
        scoreboardService.clearStaleObjectives();
        services.register(net.belrorex.engine.ui.scoreboard.ScoreboardService.class, scoreboardService);
        // An install failure is logged and startup continues. The profile-bus wiring further down
        // looks the orchestrator up with getOrNull and is skipped when none is registered.
        try {
            ScoreboardOrchestrator.install(this, server);
        } catch (Throwable t) {
            LOG.error("ScoreboardOrchestrator install failed — sidebars will not render", t);
        }

        // Morph system: registry, taunt service and engine.
        morphRegistry = new MorphRegistry(server);
        services.register(MorphRegistry.class, morphRegistry);
        final net.belrorex.engine.morph.MorphTauntService tauntService =
            new net.belrorex.engine.morph.MorphTauntService(java.util.List.of());
        services.register(net.belrorex.engine.morph.MorphTauntService.class, tauntService);
        // The snap-request receiver finds this engine by type once it is registered here.
        services.register(net.belrorex.engine.morph.MorphEngine.class,
            new net.belrorex.engine.morph.MorphEngine(morphRegistry, tauntService));

        // Persistence: database (migrated when available), Redis and repositories.
        databaseService = net.belrorex.engine.storage.PostgresDatabaseService.tryConnect(
            configService.get(DatabaseConfig.class));
        // Registered even when the connection failed. isAvailable() then decides whether
        // migrations run and which profile implementation is chosen.
        services.register(DatabaseService.class, databaseService);
        if (databaseService.isAvailable()) {
            try {
                // A migration failure is logged but does not abort startup. The repositories below
                // are still built on the same service.
                new net.belrorex.engine.storage.MigrationRunner().run(databaseService);
            } catch (Exception e) {
                LOG.error("Migrations failed - persistence may be in a partial state", e);
            }
        }

        // Like the database, Redis is registered whether or not tryConnect reached a server.
        redisService = JedisRedisService.tryConnect(configService.get(RedisConfig.class));
        services.register(RedisService.class, redisService);

        // All three repositories share the single databaseService instance.
        services.register(net.belrorex.engine.storage.PlayerRepository.class,
            new net.belrorex.engine.storage.PlayerRepository(databaseService));
        services.register(net.belrorex.engine.storage.PlayerStatsRepository.class,
            new net.belrorex.engine.storage.PlayerStatsRepository(databaseService));
        services.register(net.belrorex.engine.storage.MatchHistoryRepository.class,
            new net.belrorex.engine.storage.MatchHistoryRepository(databaseService));

        // Profile system. Pick the DB+Redis impl when the database is available,
        // otherwise fall back to a JSON file on disk.
        final net.belrorex.engine.profile.RewardConfig rewards =
            net.belrorex.engine.profile.RewardConfigLoader.load(FabricLoader.getInstance().getGameDir());
        final net.belrorex.engine.profile.ProfileService profileService;
        if (databaseService.isAvailable()) {
            profileService = new net.belrorex.engine.profile.ProfileServiceImpl(
                databaseService, redisService, rewards);
            LOG.info("ProfileService: using Postgres+Redis impl");
        } else {
            // The fallback file is resolved from method_3831() plus world/belrorex_profiles.json.
            // It is used only when the database is unavailable.
            final Path fallbackFile = server.method_3831()
                .resolve("world").resolve("belrorex_profiles.json");
            profileService = new net.belrorex.engine.profile.ProfileServiceFallback(
                fallbackFile, rewards);
            LOG.info("ProfileService: using JSON-disk fallback at {}", fallbackFile);
        }
        services.register(net.belrorex.engine.profile.ProfileService.class, profileService);

        // Refresh a player's lobby sidebar whenever their profile is updated.
        final ScoreboardOrchestrator orch =
            services.getOrNull(ScoreboardOrchestrator.class);
        if (orch != null) {
            // Each profile event refreshes the sidebar for the event's uuid. Refresh failures are
            // logged at debug level only.
            profileService.bus().subscribe(event -> {
                try { orch.refreshLobbyFor(event.uuid()); }
                catch (Throwable t) { LOG.debug("Lobby refresh on profile bus event failed", t); }
            });
        }

        // Matchmaking: queue + matchmaker + stun services, built once
        // ArenaService is registered.
        final ArenaService arenaSvc = services.get(ArenaService.class);
        final net.belrorex.engine.matchmaking.QueueService queueService =
            new net.belrorex.engine.matchmaking.QueueService(server, arenaSvc, sessions);
        // Load the universal wait-lobby template. A missing template is
        // non-fatal, but it is logged.
        loadUniversalWaitLobby(server, queueService);
        services.register(net.belrorex.engine.matchmaking.QueueService.class, queueService);
        // The matchmaker works on the same queue and arena service.
        final net.belrorex.engine.matchmaking.MatchmakerTask matchmaker =
            new net.belrorex.engine.matchmaking.MatchmakerTask(queueService, arenaSvc);
        services.register(net.belrorex.engine.matchmaking.MatchmakerTask.class, matchmaker);
        final net.belrorex.engine.matchmaking.PlayerStunService stunService =
            new net.belrorex.engine.matchmaking.PlayerStunService();
        services.register(net.belrorex.engine.matchmaking.PlayerStunService.class, stunService);
        // Shared skill cooldown service.
        services.register(
            net.belrorex.engine.skill.SkillCooldownService.class,
            new net.belrorex.engine.skill.SkillCooldownService()
        );
        // Tick the matchmaker and the stun service from the always-on tick hook.
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            // The matchmaker ticks before the stun service within each end-of-tick callback.
            matchmaker.tick(srv);
            stunService.tick(srv);
        });

        // Lobby interact guard, installed once the server has started.
        final net.belrorex.engine.lobby.LobbyGuardService lobbyGuard =
            new net.belrorex.engine.lobby.LobbyGuardService(
                configService.get(net.belrorex.engine.lobby.LobbyGuardConfig.class));
        services.register(net.belrorex.engine.lobby.LobbyGuardService.class, lobbyGuard);
        // install is deferred until the server has fully started.
        ServerLifecycleEvents.SERVER_STARTED.register(lobbyGuard::install);

        // NPC behaviours, skins, service and persistence.
        final net.belrorex.engine.npc.NpcBehaviorRegistry npcBehaviors = new net.belrorex.engine.npc.NpcBehaviorRegistry();
        services.register(net.belrorex.engine.npc.NpcBehaviorRegistry.class, npcBehaviors);
        // At this point ComingSoonBehavior is the only behaviour registered.
        npcBehaviors.register(net.belrorex.engine.npc.behavior.ComingSoonBehavior.create());

        // Cosmetic skin catalog, loaded from the game directory.
        final net.belrorex.engine.npc.skin.SkinRegistry skinRegistry =
            new net.belrorex.engine.npc.skin.SkinRegistry();
        // Skins are loaded before NpcService receives the registry.
        net.belrorex.engine.npc.skin.SkinLoader.loadAll(
            FabricLoader.getInstance().getGameDir(),
            skinRegistry);
        services.register(net.belrorex.engine.npc.skin.SkinRegistry.class, skinRegistry);

        final net.belrorex.engine.npc.NpcService npcService =
            new net.belrorex.engine.npc.NpcService(npcBehaviors);
        // NpcService and NpcPersistenceService refer to each other. The service is built first,
        // and persistence is attached by setter once it exists.
        npcService.setSkinRegistry(skinRegistry);
        services.register(net.belrorex.engine.npc.NpcService.class, npcService);
        final net.belrorex.engine.npc.NpcPersistenceService npcPersistence =
            new net.belrorex.engine.npc.NpcPersistenceService(server, npcBehaviors, npcService);
        // Wire the persistence back into the service.
        npcService.setPersistence(npcPersistence);
        services.register(net.belrorex.engine.npc.NpcPersistenceService.class, npcPersistence);
        // Restore persisted NPCs once the server has started.
        ServerLifecycleEvents.SERVER_STARTED.register(srv -> {
            try {
                // Restoring waits for SERVER_STARTED. A failure is logged and the server keeps
                // running without the restored NPCs.
                npcPersistence.restoreAll();
            } catch (Throwable t) {
                LOG.error("NPC restore failed", t);
            }
        });

        // This reports whether each storage backend actually connected.
        LOG.info("Engine services online. DB available: {}, Redis available: {}",
            databaseService.isAvailable(), redisService.isAvailable());
    }

    /**
     * Loads the universal wait-lobby template from
     * {@code <run dir>/templates/nl_waitlobby/} and registers it with the
     * queue service. If the template has no {@code "lobby"} spawn group, a
     * default at (0.5, 99, 0.5) is synthesised and a warning is logged.
     */
    private void loadUniversalWaitLobby(
        final MinecraftServer server,
        final net.belrorex.engine.matchmaking.QueueService queueService
    ) {
        // The template directory is templates/nl_waitlobby under method_3831().
        final Path dir = server.method_3831()
            .resolve("templates").resolve("nl_waitlobby");
        // When the directory is missing, the method warns and returns, and the queue service is
        // left without a wait-lobby template.
        if (!java.nio.file.Files.isDirectory(dir)) {
            LOG.warn("Universal wait-lobby template missing at {} — queued players will NOT be teleported. "
                + "Build a wait-lobby world and place it there with X=0 Y=99 Z=0 as the spawn.", dir);
            return;
        }
        try {
            // The identifier combines PLATFORM_ID with the path "nl_waitlobby".
            final class_2960 id = class_2960.method_60655(PLATFORM_ID, "nl_waitlobby");
            net.belrorex.engine.arena.ArenaTemplate template =
                net.belrorex.engine.arena.ArenaTemplateLoader.fromDirectory(id, dir);
            // Synthesize a default lobby spawn if arena.json did not declare one.
            if (template.spawns("lobby").isEmpty()) {
                // The existing groups are copied in order and "lobby" is appended. For example,
                // {"red":[a]} becomes {"red":[a], "lobby":[(0.5, 99.0, 0.5)]}.
                java.util.Map<String, java.util.List<net.belrorex.engine.arena.SpawnPoint>> spawns =
                    new java.util.LinkedHashMap<>(template.spawnGroups);
                spawns.put("lobby",
                    java.util.List.of(net.belrorex.engine.arena.SpawnPoint.of(0.5, 99.0, 0.5)));
                // A new template is built, copying id, display name, source dir and metadata and
                // carrying the extended spawn map.
                template = new net.belrorex.engine.arena.ArenaTemplate(
                    template.id, template.displayName, template.sourceDir, spawns, template.metadata);
                LOG.warn("Wait-lobby template has no 'lobby' spawn group — synthesised default at (0.5, 99, 0.5). "
                    + "Add a 'lobby' entry to arena.json to customise.");
            }
            // The template is handed over only after the lobby group is guaranteed.
            queueService.setWaitLobbyTemplate(template);
            LOG.info("Universal wait-lobby template loaded from {}", dir);
        } catch (Throwable t) {
            // Any failure while loading or rebuilding is caught, and the queue service keeps no
            // template.
            LOG.error("Failed to load wait-lobby template from {} — queues will not teleport", dir, t);
        }
    }

    private void onServerStopping(MinecraftServer server) {
        LOG.info("Engine shutting down — stopping {} active instance(s)", activeInstances.size());
        // Ask each active instance to wind down.
        for (final var inst : new java.util.ArrayList<>(activeInstances)) {
            try {
                if (inst instanceof net.belrorex.engine.core.AbstractMinigame am) {
                    am.forceFinalise();
                } else {
                    inst.stop(net.belrorex.engine.core.EndReason.SERVER_SHUTDOWN);
                }
            } catch (Throwable t) {
                LOG.error("Failed to stop instance {} cleanly during shutdown", inst.instanceId(), t);
            }
        }
        // The list is cleared afterwards so the end-of-tick hook has nothing left to drive.
        activeInstances.clear();
        // Persist the config so any runtime mutations survive the restart.
        try {
            // Config is saved even if some instances failed to stop. A save failure is logged, not
            // rethrown.
            configService.save();
        } catch (Exception e) {
            LOG.error("Config save on shutdown failed", e);
        }
    }

    private void onServerStopped(MinecraftServer server) {
        // The null checks cover a server that stopped before onServerStarting assigned these.
        if (databaseService != null) databaseService.shutdown();
        if (redisService != null) redisService.shutdown();
    }

    // ---- active instance registry ----
    private final java.util.List<net.belrorex.engine.core.GameInstance> activeInstances = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The instance is ticked from the next end-of-tick. It stays tracked until its phase is
     * terminal or the server stops.
     */
    public void registerInstance(net.belrorex.engine.core.GameInstance instance) {
        activeInstances.add(instance);
    }

    /** Diagnostic: how many minigame instances the engine is currently tracking. */
    public int activeInstanceCount() {
        // The count can include instances that turned terminal since the last prune.
        return activeInstances.size();
    }

    /** Diagnostic: snapshot of currently-tracked instances. */
    public java.util.List<net.belrorex.engine.core.GameInstance> activeInstances() {
        // Callers get an unmodifiable copy. Registrations made after the call do not appear in it.
        return java.util.List.copyOf(activeInstances);
    }

    /** Find the active instance a given player is currently bound to, if any. */
    public java.util.Optional<net.belrorex.engine.core.GameInstance> findInstanceForPlayer(final java.util.UUID playerUuid) {
        // The result is empty when there is no session, no bound instance ID, or no tracked
        // instance with that ID. Otherwise it is the first instance whose instanceId() equals the
        // session's.
        return sessions.get(playerUuid)
            .filter(s -> s.currentInstanceId() != null)
            .flatMap(s -> {
                final var iid = s.currentInstanceId();
                for (final var inst : activeInstances) {
                    if (inst.instanceId().equals(iid)) return java.util.Optional.of(inst);
                }
                return java.util.Optional.empty();
            });
    }

    /**
     * The counter belongs to this one factory, so thread names are unique within the pool.
     */
    private static ExecutorService createAsyncPool() {
        final java.util.concurrent.atomic.AtomicInteger ctr = new java.util.concurrent.atomic.AtomicInteger();
        final java.util.concurrent.ThreadFactory tf = r -> {
            final Thread t = new Thread(r, "belrorex-async-" + ctr.incrementAndGet());
            // Daemon threads let the JVM exit even while pool tasks are still queued.
            t.setDaemon(true);
            return t;
        };
        // Four fixed threads named belrorex-async-1, -2 and so on. The counter rises whenever the
        // pool creates a thread, including replacements.
        return Executors.newFixedThreadPool(4, tf);
    }
}

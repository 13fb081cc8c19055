/*
 * Sets up Morph Hunt in two stages: mod initialisation registers the six abilities, the use-item
 * dispatch, the team selector's event handler and the commands, then a SERVER_STARTING callback
 * does the work that needs the server. That callback loads the config into the shared CONFIG
 * object, publishes it as a platform service, and registers the game definition, the matchmaking
 * mode with a placeholder arena and the lobby NPC behavior, in that order. A missing platform or
 * engine service, a failed game definition or a failed template stops the wiring at that point. A
 * config failure only falls back to field defaults, and a failed mode or NPC registration is just
 * logged.
 */
package net.belrorex.morphhunt;

import net.fabricmc.api.ModInitializer;
import net.belrorex.engine.config.ConfigServiceImpl;
import net.belrorex.morphhunt.ability.AbilityHandler;
import net.belrorex.morphhunt.ability.AbilityRegistry;
import net.belrorex.morphhunt.ability.impl.BlockMorphAbility;
import net.belrorex.morphhunt.ability.impl.FreezePulseAbility;
import net.belrorex.morphhunt.ability.impl.InvisibilityAbility;
import net.belrorex.morphhunt.ability.impl.LeapAbility;
import net.belrorex.morphhunt.ability.impl.RevealPulseAbility;
import net.belrorex.morphhunt.ability.impl.ShrinkAbility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Morph Hunt server-side entry point.
 */
public final class MorphHuntMinigame implements ModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("morphhunt");

    /** Mode key used for the config section and matchmaking. */
    public static final String MODE_KEY = "morphhunt_1";

    /**
     * The single shared config instance, created with field defaults. wireMatchmaking overwrites
     * its public fields in place, so the commands and the game definition, which were handed this
     * same object, see the loaded values.
     */
    public static final MorphHuntConfig CONFIG = new MorphHuntConfig();

    /**
     * Set only inside wireMatchmaking and kept on the instance after loading.
     */
    private ConfigServiceImpl morphHuntConfigService;

    @Override
    public void onInitialize() {
        LOG.info("Morph Hunt initialising...");

        // Register all abilities before the use-item hooks go live.
        AbilityRegistry.register(RevealPulseAbility.INSTANCE);
        AbilityRegistry.register(ShrinkAbility.INSTANCE);
        AbilityRegistry.register(BlockMorphAbility.INSTANCE);
        AbilityRegistry.register(LeapAbility.INSTANCE);
        AbilityRegistry.register(InvisibilityAbility.INSTANCE);
        AbilityRegistry.register(FreezePulseAbility.INSTANCE);
        // Hooks both UseItem and UseBlock, so right-clicking a block with an ability item is
        // routed to the same abilities.
        AbilityHandler.register();
        // The registry is keyed by id, so this count shows distinct ids; two abilities sharing an
        // id would report fewer than six.
        LOG.info("Morph Hunt abilities registered: {} total", AbilityRegistry.all().size());

        // Config, game and matchmaking registration need the server instance,
        // so they run at SERVER_STARTING.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTING.register(this::wireMatchmaking);

        // Registered at init rather than at SERVER_STARTING, so it is live even if the later
        // wiring aborts.
        net.belrorex.modes.morphhunt.MorphHuntTeamSelector.registerEventHandler();

        // Register the olum config and queue commands.
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            // Commands receive the CONFIG object itself, not a copy, so they read whatever values
            // the server-start load copies in.
            net.belrorex.morphhunt.command.MorphHuntOlumCommand.register(dispatcher, MorphHuntMinigame.CONFIG);
            net.belrorex.morphhunt.command.MorphHuntQueueCommand.register(dispatcher);
        });
    }

    /**
     * SERVER_STARTING callback — loads the config, then registers the game
     * definition, the match mode and the lobby NPC behavior.
     */
    private void wireMatchmaking(net.minecraft.server.MinecraftServer server) {
        net.belrorex.platform.BelrorexPlatform platform = net.belrorex.platform.BelrorexPlatform.get();
        // Without the platform nothing below runs: no config load, no game definition, no
        // matchmaking mode.
        if (platform == null) {
            LOG.error("BelrorexPlatform.get() returned null at SERVER_STARTING — Morph Hunt NOT wired");
            return;
        }

        try {
            // The config file path is resolved against the path returned by server.method_3831().
            java.nio.file.Path configFile = server.method_3831().resolve("config/belrorex_morphhunt.json");
            this.morphHuntConfigService = new ConfigServiceImpl(configFile);
            // The section is registered under MODE_KEY before load(); the loaded object is fetched
            // afterwards by class.
            this.morphHuntConfigService.register(MODE_KEY, MorphHuntConfig.class, CONFIG);
            this.morphHuntConfigService.load();
            // load() parses the file into a new object: copy its values into CONFIG, which the game, the queue and /manhunt read.
            for (java.lang.reflect.Field f : MorphHuntConfig.class.getFields()) f.set(CONFIG, f.get(this.morphHuntConfigService.get(MorphHuntConfig.class)));
            // Expose the loaded config through the platform services.
            platform.services().register(MorphHuntConfig.class,
                    CONFIG);
            LOG.info("Morph Hunt config loaded from {}", configFile);

            // Warn about config values that look off.
            if (CONFIG.waitLobbyDurationSeconds > 60) {
                // Strictly above 60 seconds triggers the warning, so the default 45 stays quiet
                // and a value of 90 logs it.
                LOG.warn("Morph Hunt waitLobbyDurationSeconds={} is unusually long — expected ~45. Operator may have legacy config; consider regenerating.",
                         CONFIG.waitLobbyDurationSeconds);
            }
            if (CONFIG.hunterFreezeSeconds < 15) {
                // Strictly below 15 triggers the warning, so the default 15 passes and 10 logs it.
                LOG.warn("Morph Hunt hunterFreezeSeconds={} < 15 — ability selection GUI needs ~15s freeze window. Ability selection may auto-default.",
                         CONFIG.hunterFreezeSeconds);
            }
        } catch (Throwable t) {
            // This catch covers the service creation, load, field copy and service registration,
            // and execution continues to the engine wiring either way.
            LOG.error("Failed to wire Morph Hunt config — gameplay will use field defaults", t);
        }

        net.belrorex.engine.core.GameRegistry games = platform.services().getOrNull(net.belrorex.engine.core.GameRegistry.class);
        net.belrorex.engine.matchmaking.QueueService queue = platform.services().getOrNull(net.belrorex.engine.matchmaking.QueueService.class);
        // Both services are needed, so either one missing stops the wiring; the log line prints
        // which of the two were found.
        if (games == null || queue == null) {
            LOG.error("Missing engine services (GameRegistry={}, QueueService={}) — Morph Hunt matchmaking NOT wired", games != null, queue != null);
            return;
        }

        try {
            // If this fails, the method returns before the queue registration, so the mode is
            // never queued without its game definition.
            games.register(new net.belrorex.modes.morphhunt.MorphHuntGameDefinition(CONFIG));
        } catch (Throwable t) {
            LOG.error("MorphHuntGameDefinition registration failed", t);
            return;
        }

        // Placeholder arena template that fills the match mode's arena pool.
        net.belrorex.engine.arena.ArenaTemplate sentinel = buildSentinelTemplate(server);
        // Null comes back only when the template directory cannot be created.
        if (sentinel == null) {
            LOG.error("Morph Hunt sentinel template build failed — matchmaking NOT registered");
            return;
        }

        try {
            // The wait is passed in ticks at 20 per second, so the default 45 seconds becomes 900.
            // The sentinel is the only arena in the pool.
            queue.registerMode(new net.belrorex.engine.matchmaking.MatchConfig(
                MODE_KEY,
                "Morph Hunt",
                java.util.List.of(sentinel),
                CONFIG.minPlayersToStart,
                CONFIG.maxPlayers,
                CONFIG.waitLobbyDurationSeconds * 20, // seconds → ticks
                new net.belrorex.modes.morphhunt.MorphHuntMatchTrigger()
            ));
            LOG.info("Morph Hunt matchmaking wired: mode={}, min={}, max={}, prepTicks={}",
                MODE_KEY, CONFIG.minPlayersToStart, CONFIG.maxPlayers, CONFIG.waitLobbyDurationSeconds * 20);
        } catch (Throwable t) {
            // A failure here is only logged, and the NPC behavior is still registered below.
            LOG.error("MorphHunt MatchConfig registration failed", t);
        }

        // Register the lobby NPC behavior.
        net.belrorex.engine.npc.NpcBehaviorRegistry npcBehaviors = platform.services()
                .getOrNull(net.belrorex.engine.npc.NpcBehaviorRegistry.class);
        // The NPC registry is optional: when it is absent, only a warning is logged and the rest
        // of the wiring stands.
        if (npcBehaviors != null) {
            try {
                npcBehaviors.register(net.belrorex.morphhunt.behavior.MorphHuntLobbyBehavior.create());
            } catch (Throwable t) {
                LOG.error("Failed to register morphhunt_lobby NPC behavior", t);
            }
        } else {
            LOG.warn("NpcBehaviorRegistry unavailable — morphhunt_lobby behavior not registered");
        }

        LOG.info("Morph Hunt initialised — hunterLives={} runnerLives={} maxPlayers={}",
            CONFIG.hunterDeathLives, CONFIG.runnerDeathLives, CONFIG.maxPlayers);
    }

    /** Placeholder arena template backed by templates/morphhunt_dummy. Returns
     * null when the directory can't be created so registration aborts safely. */
    private static net.belrorex.engine.arena.ArenaTemplate buildSentinelTemplate(net.minecraft.server.MinecraftServer server) {
        // The directory sits at templates/morphhunt_dummy under the path returned by
        // server.method_3831().
        java.nio.file.Path dir = server.method_3831()
            .resolve("templates").resolve("morphhunt_dummy");
        try {
            // createDirectories does not fail when the directory already exists, so this also
            // succeeds on every later server start.
            java.nio.file.Files.createDirectories(dir);
        } catch (java.io.IOException e) {
            LOG.error("Failed to create sentinel template dir {}", dir, e);
            return null;
        }
        // The template id is belrorex_morphhunt:dummy, and both maps are empty.
        return new net.belrorex.engine.arena.ArenaTemplate(
            net.minecraft.class_2960.method_60655("belrorex_morphhunt", "dummy"),
            "MorphHunt Sentinel",
            dir,
            java.util.Map.of(),
            java.util.Map.of()
        );
    }
}

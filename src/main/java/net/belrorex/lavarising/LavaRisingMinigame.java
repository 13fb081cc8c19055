/*
 * Registers two LavaRising matchmaking modes and a lobby NPC that opens menus for joining them. It
 * also registers the mod's commands. At server start, wireMatchmaking loads the config service,
 * then scans the template directory for arena templates and their spawn layouts. Only when at
 * least one template loads does it register both game definitions and both queue modes, sharing
 * one template pool. The loaded templates and spawns are kept in volatile static snapshots, which
 * the static lookups and the menu handlers read. INSTANCE is set at the start of wiring and lets
 * saveModeConfig reach the instance-held config service.
 */
package net.belrorex.lavarising;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.arena.ArenaTemplateLoader;
import net.belrorex.engine.config.ConfigServiceImpl;
import net.belrorex.engine.core.GameRegistry;
import net.belrorex.engine.matchmaking.MatchConfig;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.npc.NpcBehavior;
import net.belrorex.engine.npc.NpcBehaviorRegistry;
import net.belrorex.engine.ui.gui.LobbyMenu;
import net.belrorex.lavarising.command.LavaRisingCommand;
import net.belrorex.modes.lavarising.LavaRisingMatchTrigger;
import net.belrorex.modes.lavarising.LavaRisingSpawns;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LavaRisingMinigame implements ModInitializer {
    public static final String MOD_ID = "belrorex_lavarising";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /* Min/max player constants are code-driven. */
    private static final int LR_MIN_PLAYERS = 2;
    private static final int LR_MAX_PLAYERS = 16;
    /**
     * 30 * 20 = 600 ticks, which is 30 seconds at Minecraft's 20 ticks per second; both modes use
     * it as their preparation time.
     */
    private static final int LR_PREP_TICKS = 30 * 20;

    /**
     * Queue mode keys: the same strings go into each MatchConfig and into every joinQueue call
     * from the menus, so they must stay in sync.
     */
    private static final String LR_V1_MODE_KEY = "lavarising_1";
    private static final String LR_V2_MODE_KEY = "lavarising_2";

    private static final String LR_V1_DISPLAY = "Lav Yükseliyor — Arena";
    private static final String LR_V2_DISPLAY = "Lav Yükseliyor — Açık Dünya";

    /**
     * Templates are read from <server dir>/templates/lavarising/, one subdirectory per arena.
     */
    private static final String TEMPLATES_SUBDIR = "lavarising";

    // Single lobby NPC; clicking it opens the mode/map selection menu.
    private static final String LR_NPC_BEHAVIOR_KEY = "lavarising_lobby";

    /** Per-template spawns, populated at SERVER_STARTING. Key = template id.
     *  Volatile so readers always see the latest snapshot. */
    private static volatile Map<class_2960, LavaRisingSpawns> spawnsByTemplate = Map.of();

    /** Loaded arena templates, captured for the map selection menus. */
    private static volatile List<ArenaTemplate> loadedTemplates = Collections.emptyList();

    /** Set at SERVER_STARTING. Provides the {@code LavaRisingConfig} service
     *  + a save target. */
    private ConfigServiceImpl lrConfigService;

    /** Server-lifetime INSTANCE reference, set during wireMatchmaking and
     *  consumed by {@link #saveModeConfig()}. */
    private static volatile LavaRisingMinigame INSTANCE;

    @Override
    public void onInitialize() {
        LOGGER.info("LavaRising mode initialising on top of Belrorex Platform...");

        // All wiring waits until SERVER_STARTING because it needs the MinecraftServer for paths
        // and the platform's registered services.
        ServerLifecycleEvents.SERVER_STARTING.register(this::wireMatchmaking);

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> LavaRisingCommand.register(dispatcher));
    }

    /** Returns the spawn layout loaded for the given template, or
     *  {@code null} if none was loaded for it. */
    @Nullable
    public static LavaRisingSpawns spawnsFor(class_2960 templateId) {
        // Before wiring runs, or when the id has no loaded spawns, this is a lookup in an empty or
        // partial immutable map and returns null.
        return spawnsByTemplate.get(templateId);
    }

    public static List<ArenaTemplate> loadedTemplates() { return loadedTemplates; }

    /** Persists the in-memory LavaRising config to disk. No-op until the
     *  {@code LavaRisingConfig} service is registered (post-SERVER_STARTING). */
    public static void saveModeConfig() {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) return;
        // Reads the volatile field once into a local, so the null check and the save use the same
        // instance.
        LavaRisingMinigame inst = INSTANCE;
        if (inst == null || inst.lrConfigService == null) return;
        // A failed save is logged and swallowed; callers never see the exception.
        try { inst.lrConfigService.save(); }
        catch (Throwable t) { LOGGER.warn("LavaRising config save failed", t); }
    }

    private void wireMatchmaking(MinecraftServer server) {
        /* Stash the instance reference so saveModeConfig() can find the
         * config service from anywhere post-SERVER_STARTING. */
        INSTANCE = this;

        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            LOGGER.error("BelrorexPlatform.get() returned null at SERVER_STARTING — LavaRising NOT wired");
            return;
        }

        /* --- Config service ---------------------------------------- */
        try {
            // The config path is resolved against the directory returned by method_3831, the same
            // base used for the templates.
            Path configFile = server.method_3831().resolve("config/belrorex_lavarising.json");
            this.lrConfigService = new ConfigServiceImpl(configFile);
            this.lrConfigService.register(
                    "lavarising",
                    net.belrorex.modes.lavarising.LavaRisingConfig.class,
                    new net.belrorex.modes.lavarising.LavaRisingConfig());
            // Registering the default instance before load gives the "lavarising" section a type
            // and a fallback value.
            this.lrConfigService.load();
            // Publishes the loaded config object under its class, so other code can fetch it from
            // platform services.
            platform.services().register(
                    net.belrorex.modes.lavarising.LavaRisingConfig.class,
                    this.lrConfigService.get(net.belrorex.modes.lavarising.LavaRisingConfig.class));
            LOGGER.info("LavaRising config loaded from {}", configFile);
        } catch (Throwable t) {
            // Any failure here is only logged; wiring goes on to the engine services and
            // templates.
            LOGGER.error("Failed to wire LavaRising config — gameplay will use field defaults", t);
        }

        GameRegistry games = platform.services().getOrNull(GameRegistry.class);
        QueueService queue = platform.services().getOrNull(QueueService.class);
        // Without both services nothing further is registered, so neither the games, the queue
        // modes nor the NPC exist.
        if (games == null || queue == null) {
            LOGGER.error("Missing engine services (GameRegistry={}, QueueService={}) — LavaRising NOT wired",
                    games != null, queue != null);
            return;
        }

        /* --- Templates + spawns + arena-center metadata ------------ */
        List<ArenaTemplate> templates = new ArrayList<>();
        // Built in mutable collections first, then frozen with copyOf, so readers of the static
        // fields only ever see a finished, immutable snapshot.
        Map<class_2960, LavaRisingSpawns> spawnsCache = new LinkedHashMap<>();
        loadLavaRisingTemplates(server, templates, spawnsCache);
        spawnsByTemplate = Map.copyOf(spawnsCache);
        loadedTemplates = List.copyOf(templates);

        // Zero templates means no definitions, no queue modes and no NPC; the spawns and template
        // snapshots are still replaced with empty copies above.
        if (templates.isEmpty()) {
            LOGGER.warn("No LavaRising arena templates at {}/templates/{}/ — queue NOT registered. "
                            + "Author at least one template directory with arena.json containing "
                            + "centerX/centerZ/defaultSize to enable LavaRising matchmaking.",
                    server.method_3831(), TEMPLATES_SUBDIR);
            return;
        }

        /* --- Engine registration (definitions) --------------------- */
        games.register(net.belrorex.modes.lavarising.LavaRisingGameDefinition
                .variant1(LR_MIN_PLAYERS, LR_MAX_PLAYERS));
        games.register(net.belrorex.modes.lavarising.LavaRisingGameDefinition
                .variant2(LR_MIN_PLAYERS, LR_MAX_PLAYERS));

        /* --- Matchmaking (shared template pool across both variants) ----- */
        queue.registerMode(new MatchConfig(LR_V1_MODE_KEY, LR_V1_DISPLAY, templates,
                LR_MIN_PLAYERS, LR_MAX_PLAYERS, LR_PREP_TICKS,
                new LavaRisingMatchTrigger()));
        LOGGER.info("LavaRising matchmaking wired: mode={}, templates={}, min={}, max={}",
                LR_V1_MODE_KEY, templates.size(), LR_MIN_PLAYERS, LR_MAX_PLAYERS);

        // The second mode receives the same template list but its own LavaRisingMatchTrigger
        // instance.
        queue.registerMode(new MatchConfig(LR_V2_MODE_KEY, LR_V2_DISPLAY, templates,
                LR_MIN_PLAYERS, LR_MAX_PLAYERS, LR_PREP_TICKS,
                new LavaRisingMatchTrigger()));
        LOGGER.info("LavaRising matchmaking wired: mode={}, templates={}, min={}, max={}",
                LR_V2_MODE_KEY, templates.size(), LR_MIN_PLAYERS, LR_MAX_PLAYERS);

        /* --- NPC behaviour ----------------------------------------- */
        NpcBehaviorRegistry npcBehaviors = platform.services().getOrNull(NpcBehaviorRegistry.class);
        // A missing NPC registry only skips the lobby NPC; the queue modes stay registered.
        if (npcBehaviors != null) {
            npcBehaviors.register(new NpcBehavior(
                    LR_NPC_BEHAVIOR_KEY,
                    class_2561.method_43470("§c§lLav Yükseliyor")
                            .method_27693("\n")
                            .method_10852(class_2561.method_43470("§a[Sağ tık ile oyna]")),
                    player -> openLobbyMenu(player)));
        } else {
            LOGGER.error("NpcBehaviorRegistry missing — '{}' behaviour NOT registered", LR_NPC_BEHAVIOR_KEY);
        }
    }

    /**
     * Fills the two output collections in step: a template is added only together with its spawns
     * entry, keyed by the same id.
     */
    private static void loadLavaRisingTemplates(MinecraftServer server,
                                                List<ArenaTemplate> outTemplates,
                                                Map<class_2960, LavaRisingSpawns> outSpawns) {
        Path baseDir = server.method_3831().resolve("templates").resolve(TEMPLATES_SUBDIR);
        if (!Files.isDirectory(baseDir)) {
            LOGGER.warn("LavaRising template directory missing: {}", baseDir);
            return;
        }
        // Files.list must be closed, hence try-with-resources; an error while listing is caught
        // below and leaves whatever was added so far.
        try (Stream<Path> stream = Files.list(baseDir)) {
            stream.filter(Files::isDirectory).forEach(dir -> {
                // Lowercases with Locale.ROOT and replaces every char outside a-z, 0-9, _, ., /
                // and - with an underscore; for example "My Map!" becomes "my_map_".
                String name = dir.getFileName().toString().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
                if (name.isEmpty()) {
                    LOGGER.warn("Skipping unnamed LavaRising template directory: {}", dir);
                    // Inside forEach, return only moves on to the next directory.
                    return;
                }
                try {
                    // The id combines MOD_ID with the sanitized name, and spawnsFor looks spawns
                    // up by this id.
                    class_2960 id = class_2960.method_60655(MOD_ID, name);
                    ArenaTemplate t = ArenaTemplateLoader.fromDirectory(id, dir);
                    LavaRisingSpawns sp = LavaRisingSpawns.loadFromTemplate(dir);
                    // Spawns are loaded after the template, so a directory without usable
                    // arena.json data is dropped even when its template loaded.
                    if (sp == null) {
                        LOGGER.warn("LavaRising template {} skipped — arena.json missing or doesn't contain "
                                + "centerX/centerZ/defaultSize", id);
                        return;
                    }
                    outTemplates.add(t);
                    outSpawns.put(id, sp);
                    LOGGER.info("Loaded LavaRising arena template: {} (centerX={}, centerZ={}, size={})",
                            id, sp.arenaCenterX, sp.arenaCenterZ, sp.arenaSize);
                } catch (Throwable th) {
                    // The per-directory catch keeps one broken template from stopping the scan of
                    // the others.
                    LOGGER.error("Failed to load LavaRising template at {} — skipping", dir, th);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to enumerate LavaRising templates at {}", baseDir, e);
        }
    }

    /* ================================================================== */
    /*  GUI menus + helpers                                                */
    /* ================================================================== */

    private static void openLobbyMenu(class_3222 clicker) {
        // Each failure path tells the clicker in chat instead of opening an empty menu.
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            clicker.method_7353(class_2561.method_43470("§cBelrorex Platform başlatılmadı."), false);
            return;
        }
        QueueService queueService = platform.services().getOrNull(QueueService.class);
        if (queueService == null) {
            clicker.method_7353(class_2561.method_43470("§cKuyruk servisi hazır değil — biraz sonra dene."), false);
            return;
        }

        // A 5-row menu: V1 buttons sit in slots 11 and 15 and V2 buttons in 29 and 33.
        LobbyMenu menu = LobbyMenu.rows(5, class_2561.method_43470("Lav Yükseliyor").method_27692(class_124.field_1079));

        // A null template asks the queue for a random map; method_7346 runs only when joinQueue
        // returns true.
        menu.put(11, new class_1799(class_1802.field_8251),
                        class_2561.method_43470("§eV1 Arena — Rastgele Harita"),
                        player -> { if (queueService.joinQueue(player, LR_V1_MODE_KEY, null)) player.method_7346(); })
                .put(15, new class_1799(class_1802.field_8106),
                        class_2561.method_43470("§aV1 Arena — Harita Seç"),
                        player -> openMapSelectorMenu(player, queueService, LR_V1_MODE_KEY, "V1 Arena"));

        menu.put(29, new class_1799(class_1802.field_8251),
                        class_2561.method_43470("§eV2 Açık Dünya — Rastgele Harita"),
                        player -> { if (queueService.joinQueue(player, LR_V2_MODE_KEY, null)) player.method_7346(); })
                .put(33, new class_1799(class_1802.field_8106),
                        class_2561.method_43470("§aV2 Açık Dünya — Harita Seç"),
                        player -> openMapSelectorMenu(player, queueService, LR_V2_MODE_KEY, "V2 Açık Dünya"));

        menu.open(clicker);
    }

    private static void openMapSelectorMenu(class_3222 clicker, QueueService queueService,
                                            String modeKey, String subtitleLabel) {
        // Reads the volatile snapshot once, so the empty check and the loop see the same list.
        List<ArenaTemplate> templates = loadedTemplates;
        if (templates.isEmpty()) {
            clicker.method_7353(class_2561.method_43470("§cYüklü harita yok."), false);
            return;
        }
        LobbyMenu menu = LobbyMenu.rows(3,
                class_2561.method_43470(subtitleLabel + " — Harita Seç").method_27692(class_124.field_1062));
        // Only four slots exist, so at most the first four templates in load order get a button.
        int[] slots = {10, 12, 14, 16};
        int slotIdx = 0;
        for (ArenaTemplate template : templates) {
            if (slotIdx >= slots.length) break;
            int slot = slots[slotIdx++];
            String display = prettyName(template.id);
            menu.put(slot,
                    new class_1799(class_1802.field_8407),
                    class_2561.method_43470("§a" + display),
                    player -> {
                        // The template captured for this slot is passed to the queue; the chat
                        // confirmation and method_7346 happen only on a successful join.
                        if (queueService.joinQueue(player, modeKey, template)) {
                            player.method_7353(class_2561.method_43470("§a" + display + " §7haritası seçildi."), false);
                            player.method_7346();
                        }
                    });
        }
        menu.open(clicker);
    }

    /**
     * Builds a display name from the string that method_12832 returns for the id, for example
     * "lava_cave-2" becomes "Lava Cave 2".
     */
    private static String prettyName(class_2960 id) {
        String path = id.method_12832();
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Each underscore or hyphen becomes one space and capitalises the next char, so "a__b"
            // gives "A  B" with two spaces.
            if (c == '_' || c == '-') { sb.append(' '); upper = true; continue; }
            // Digits and other chars without an uppercase form pass through Character.toUpperCase
            // unchanged.
            if (upper) { sb.append(Character.toUpperCase(c)); upper = false; }
            else sb.append(c);
        }
        return sb.toString();
    }
}

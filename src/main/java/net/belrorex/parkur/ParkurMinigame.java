package net.belrorex.parkur;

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
import net.belrorex.modes.parkur.ParkurConfig;
import net.belrorex.modes.parkur.ParkurGameDefinition;
import net.belrorex.modes.parkur.ParkurMatchTrigger;
import net.belrorex.modes.parkur.ParkurSpawns;
import net.belrorex.parkur.command.ParkurLavsureCommand;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parkur mode entry point on the Belrorex platform.
 *
 * <p>Wires Parkur into the Belrorex engine at SERVER_STARTING:
 * <ul>
 *   <li>{@link ConfigServiceImpl} for the {@code belrorex_parkur.json} config
 *       (server-owner gameplay knobs — currently {@code graceSeconds})</li>
 *   <li>{@link GameRegistry} gets a {@link ParkurGameDefinition}</li>
 *   <li>{@link QueueService} gets templates + mode config with a
 *       {@link ParkurMatchTrigger}</li>
 * </ul>
 *
 * <p>Templates live under
 * {@code <server>/templates/parkur/<mapname>/} with arena.json + spawns.json
 * (the latter is parkur-specific and parsed at SERVER_STARTING via
 * {@link ParkurSpawns#loadFromTemplate}).
 */
public class ParkurMinigame implements ModInitializer {
    public static final String MOD_ID = "belrorex_parkur";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final int PARKUR_MIN_PLAYERS = 1;
    private static final int PARKUR_MAX_PLAYERS = 16;
    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final int PARKUR_PREP_TICKS  = 600;
    private static final String PARKUR_MODE_KEY = "parkur_1";
    private static final String PARKUR_DISPLAY_NAME = "Parkur";

    /** Subdirectory under {@code <server>/templates/} where Parkur arenas live. */
    private static final String TEMPLATES_SUBDIR = "parkur";

    /** NpcBehaviorRegistry key for the right-click menu behaviour. */
    private static final String PARKUR_NPC_BEHAVIOR_KEY = "parkur_lobby";

    /**
     * Templates known at SERVER_STARTING. Used by the right-click lobby
     * menu's map-selector submenu so the player can see + pick a specific
     * arena rather than letting matchmaking pick random.
     */
    private static volatile List<ArenaTemplate> loadedTemplates = Collections.emptyList();

    private ConfigServiceImpl parkurConfigService;

    @Override
    public void onInitialize() {
        LOGGER.info("Parkur mode initialising on top of Belrorex Platform...");
        // Wiring waits for SERVER_STARTING because it needs the MinecraftServer for paths, which
        // onInitialize doesn't have.
        ServerLifecycleEvents.SERVER_STARTING.register(this::wireMatchmaking);

        // /parkur lavsure [saniye] — live-tune the death-floor grace window
        // per round. OP-gated.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ParkurLavsureCommand.register(dispatcher));
    }

    private void wireMatchmaking(MinecraftServer server) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            LOGGER.error("BelrorexPlatform.get() returned null at SERVER_STARTING \u2014 Parkur matchmaking NOT wired");
            return;
        }

        // Config service, rooted in the server's config directory.
        try {
            // The config lives at <server>/config/belrorex_parkur.json, resolved against the
            // server's run directory, so it is only known once a server exists.
            Path configFile = server.method_3831().resolve("config/belrorex_parkur.json");
            parkurConfigService = new ConfigServiceImpl(configFile);
            parkurConfigService.register("parkur", ParkurConfig.class, new ParkurConfig());
            parkurConfigService.load();
            // Hand the loaded config off to the service registry so other
            // code (e.g. commands) can find it via
            // BelrorexPlatform.get().services().getOrNull(ParkurConfig.class).
            platform.services().register(ParkurConfig.class, parkurConfigService.get(ParkurConfig.class));
            LOGGER.info("Parkur config loaded from {}", configFile);
        } catch (Throwable t) {
            LOGGER.error("Failed to wire Parkur config \u2014 gameplay will use field defaults", t);
        }

        GameRegistry games = platform.services().getOrNull(GameRegistry.class);
        QueueService queue = platform.services().getOrNull(QueueService.class);
        if (games == null || queue == null) {
            LOGGER.error("Missing engine services (GameRegistry={}, QueueService={}) \u2014 Parkur matchmaking NOT wired",
                    games != null, queue != null);
            return;
        }

        // Enumerate Parkur arena templates under <server>/templates/parkur/.
        // Each subdirectory must contain arena.json + spawns.json to be
        // accepted; missing/malformed entries are logged and skipped to
        // avoid one bad map blocking the queue from initialising.
        List<ArenaTemplate> templates = new ArrayList<>();
        Map<class_2960, ParkurSpawns> spawnsCache = new LinkedHashMap<>();
        loadParkurTemplates(server, templates, spawnsCache);
        // Both snapshots are published before the empty check. With no maps, the selector shows
        // "no maps" and spawnsFor returns null rather than stale data.
        spawnsByTemplate = Map.copyOf(spawnsCache);
        // Replaced as a whole by immutable copies, so readers on other threads see either the old
        // or the new set, never a half-filled one.
        loadedTemplates  = List.copyOf(templates);
        if (templates.isEmpty()) {
            LOGGER.warn("No Parkur arena templates at {}/templates/{}/ \u2014 queue NOT registered. " +
                    "Author at least one template directory with arena.json + spawns.json to enable Parkur matchmaking.",
                    server.method_3831(), TEMPLATES_SUBDIR);
            // Returning here also skips the NPC behaviour, so lobby NPCs with this key get no
            // click handler.
            return;
        }

        games.register(new ParkurGameDefinition(PARKUR_MIN_PLAYERS, PARKUR_MAX_PLAYERS));
        queue.registerMode(new MatchConfig(
                PARKUR_MODE_KEY,
                PARKUR_DISPLAY_NAME,
                templates,
                PARKUR_MIN_PLAYERS,
                PARKUR_MAX_PLAYERS,
                PARKUR_PREP_TICKS,
                new ParkurMatchTrigger()
        ));
        LOGGER.info("Parkur matchmaking wired: mode={}, templates={}, min={}, max={}",
                PARKUR_MODE_KEY, templates.size(), PARKUR_MIN_PLAYERS, PARKUR_MAX_PLAYERS);

        // Register the lobby right-click behaviour: NPCs tagged with
        // PARKUR_NPC_BEHAVIOR_KEY show "[Sağ tık ile oyna]" and open the
        // Rastgele Harita / Harita Seç menu on click.
        NpcBehaviorRegistry npcBehaviors = platform.services().getOrNull(NpcBehaviorRegistry.class);
        if (npcBehaviors != null) {
            npcBehaviors.register(new NpcBehavior(
                    PARKUR_NPC_BEHAVIOR_KEY,
                    class_2561.method_43470("\u00a7b\u00a7lParkur").method_27693("\n")
                            .method_10852(class_2561.method_43470("\u00a7a[Sa\u011f t\u0131k ile oyna]")),
                    ParkurMinigame::openLobbyMenu
            ));
        } else {
            LOGGER.error("NpcBehaviorRegistry missing \u2014 '{}' behaviour NOT registered", PARKUR_NPC_BEHAVIOR_KEY);
        }
    }

    /**
     * Scan {@code <server>/templates/parkur/} for arena directories and
     * load each that has both arena.json (loaded by
     * {@link ArenaTemplateLoader#fromDirectory}) and spawns.json (read by
     * {@link ParkurSpawns#loadFromTemplate}). Each successful load appends
     * an entry to {@code outTemplates} + {@code outSpawns}; failures are
     * logged and skipped so the operator sees what to fix without crashing
     * the server.
     */
    private static void loadParkurTemplates(MinecraftServer server,
                                            List<ArenaTemplate> outTemplates,
                                            Map<class_2960, ParkurSpawns> outSpawns) {
        Path baseDir = server.method_3831().resolve("templates").resolve(TEMPLATES_SUBDIR);
        if (!Files.isDirectory(baseDir)) {
            LOGGER.warn("Parkur template directory missing: {}", baseDir);
            return;
        }
        // Files.list gives no ordering guarantee. Template order, and so which four maps the
        // selector shows, follows the directory listing.
        try (Stream<Path> stream = Files.list(baseDir)) {
            stream.filter(Files::isDirectory).forEach(dir -> {
                // Lowercases the name and turns every character outside [a-z0-9_./-] into '_',
                // e.g. "Berlin Map!" -> "berlin_map_". Length is kept, so this is empty only for
                // an empty directory name.
                String name = dir.getFileName().toString().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
                if (name.isEmpty()) {
                    LOGGER.warn("Skipping unnamed parkur template directory: {}", dir);
                    return;
                }
                try {
                    // Two directories that sanitise to the same name share one id. The later
                    // spawns replace the earlier in outSpawns, while both templates stay in
                    // outTemplates.
                    class_2960 id = class_2960.method_60655(MOD_ID, name);
                    // A missing or bad arena.json throws here and lands in the catch below, so
                    // spawns.json is only read for a usable arena.
                    ArenaTemplate t = ArenaTemplateLoader.fromDirectory(id, dir);
                    ParkurSpawns sp = ParkurSpawns.loadFromTemplate(dir);
                    if (sp == null) {
                        LOGGER.warn("Parkur template {} skipped \u2014 spawns.json missing or invalid", id);
                        return;
                    }
                    // Both outputs are filled only after both files loaded, so every template in
                    // the list has a spawns entry.
                    outTemplates.add(t);
                    outSpawns.put(id, sp);
                    LOGGER.info("Loaded Parkur arena template: {} (lavaStartY={}, finishY={}, bounds=[{}..{}, {}..{}])",
                            id, sp.lavaStartY, sp.finishY, sp.minX, sp.maxX, sp.minZ, sp.maxZ);
                } catch (Throwable th) {
                    LOGGER.error("Failed to load Parkur template at {} \u2014 skipping", dir, th);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to enumerate Parkur templates at {}", baseDir, e);
        }
    }

    /** Template id -> ParkurSpawns lookup populated at SERVER_STARTING. */
    private static volatile Map<class_2960, ParkurSpawns> spawnsByTemplate = Map.of();

    /** Public accessor for the spawns of a loaded template. */
    @Nullable
    public static ParkurSpawns spawnsFor(class_2960 templateId) {
        return spawnsByTemplate.get(templateId);
    }

    // =====================================================================
    // Lobby NPC right-click menu — chest GUI built on LobbyMenu.
    // =====================================================================

    /** Top-level menu: "Rastgele Harita" (random) or "Harita Seç" (sub-menu). */
    private static void openLobbyMenu(class_3222 clicker) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            clicker.method_7353(class_2561.method_43470("\u00a7cBelrorex Platform ba\u015flat\u0131lmad\u0131."), false);
            return;
        }
        QueueService queueService = platform.services().getOrNull(QueueService.class);
        if (queueService == null) {
            clicker.method_7353(class_2561.method_43470("\u00a7cKuyruk servisi haz\u0131r de\u011fil \u2014 biraz sonra dene."), false);
            return;
        }
        LobbyMenu.rows(3, class_2561.method_43470("Parkur").method_27692(class_124.field_1062))
                .put(11, new class_1799(class_1802.field_8251), class_2561.method_43470("\u00a7eRastgele Harita"),
                        player -> {
                            // A null template asks for no specific arena. The menu closes only on
                            // a successful join, so on failure the player stays in it.
                            boolean ok = queueService.joinQueue(player, PARKUR_MODE_KEY, null);
                            if (ok) player.method_7346();
                        })
                .put(15, new class_1799(class_1802.field_8106), class_2561.method_43470("\u00a7aHarita Se\u00e7"),
                        player -> openMapSelectorMenu(player, queueService))
                .open(clicker);
    }

    /** Second-level menu: one icon per loaded Parkur template. */
    private static void openMapSelectorMenu(class_3222 clicker, QueueService queueService) {
        List<ArenaTemplate> templates = loadedTemplates;
        if (templates.isEmpty()) {
            clicker.method_7353(class_2561.method_43470("\u00a7cY\u00fckl\u00fc harita yok."), false);
            return;
        }
        LobbyMenu menu = LobbyMenu.rows(3, class_2561.method_43470("Harita Se\u00e7").method_27692(class_124.field_1062));
        // In a 3-row (27-slot) menu these are the middle-row slots. Only the first four templates
        // get an icon; the rest are silently left out.
        int[] slots = {10, 12, 14, 16};
        int slotIdx = 0;
        for (ArenaTemplate template : templates) {
            if (slotIdx >= slots.length) break;
            int slot = slots[slotIdx++];
            // display and template are fresh per iteration, so each slot's click handler joins
            // with its own arena.
            String display = prettyName(template.id);
            menu.put(slot, new class_1799(class_1802.field_8407),
                    class_2561.method_43470("\u00a7a" + display),
                    player -> {
                        // Passing the template requests that exact arena instead of the null
                        // random pick.
                        boolean ok = queueService.joinQueue(player, PARKUR_MODE_KEY, template);
                        if (ok) {
                            player.method_7353(class_2561.method_43470(
                                    "\u00a7a" + display + " \u00a77haritas\u0131 se\u00e7ildi."), false);
                            player.method_7346();
                        }
                    });
        }
        menu.open(clicker);
    }

    /** Tiny pretty-printer: {@code parkur_berlin} -> {@code Parkur Berlin}. */
    private static String prettyName(class_2960 id) {
        // Only the id path is used. '_' and '-' become spaces and capitalise the next character,
        // while '.' and '/' pass through. "berlin_map" -> "Berlin Map"; "a__b" -> "A  B" (two
        // spaces).
        String path = id.method_12832();
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '_' || c == '-') {
                sb.append(' ');
                upper = true;
            } else if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

package net.belrorex.prophunt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.arena.ArenaTemplateLoader;
import net.belrorex.engine.config.ConfigServiceImpl;
import net.belrorex.engine.core.GameRegistry;
import net.belrorex.engine.matchmaking.MatchConfig;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.morph.MorphTauntService;
import net.belrorex.engine.npc.FakeNpc;
import net.belrorex.engine.npc.NpcBehavior;
import net.belrorex.engine.npc.NpcBehaviorRegistry;
import net.belrorex.engine.ui.gui.LobbyMenu;
import net.belrorex.modes.prophunt.HunterDesignationService;
import net.belrorex.modes.prophunt.PropHuntGameDefinition;
import net.belrorex.modes.prophunt.PropHuntMatchTrigger;
import net.belrorex.modes.prophunt.ProphuntConfig;
import net.belrorex.platform.BelrorexPlatform;
import net.belrorex.prophunt.block.NPHBlocks;
import net.belrorex.prophunt.command.PropHuntSureCommand;
import net.belrorex.prophunt.command.SpawnAyarlaCommand;
import net.belrorex.prophunt.fluid.NPHFluids;
import net.belrorex.prophunt.manager.ConfigManager;
import net.belrorex.prophunt.sound.NPHSounds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * belrorex_prophunt mode plugin. All engine wiring happens at SERVER_STARTING
 * once the shared {@code BelrorexPlatform} and its engine services are present.
 */
public class PropHuntMinigame implements ModInitializer {

    /**
     * Also serves as the namespace of every template id and as the config file name.
     */
    public static final String MOD_ID = "belrorex_prophunt";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Stays null until the config step of wireMatchmaking runs, and also if constructing the
     * service throws.
     */
    private ConfigServiceImpl propHuntConfigService;

    /** Cached templates loaded at SERVER_STARTING — shared across both modes. */
    private static volatile List<ArenaTemplate> loadedTemplates = Collections.emptyList();

    // ───────── 1 Ebeli (prophunt_1h) ─────────

    private static final int    PROPHUNT_MIN_PLAYERS   = 2;
    private static final int    PROPHUNT_MAX_PLAYERS   = 16;
    /**
     * 600 ticks at 20 ticks per second is 30 seconds. Both modes use this value.
     */
    private static final int    PROPHUNT_PREP_TICKS    = 600;   // 30 s hiding phase
    private static final String PROPHUNT_MODE_KEY      = "prophunt_1h";
    /** Display name of the 1H mode. */
    private static final String PROPHUNT_DISPLAY_NAME  = "PropHunt";
    /** Subdirectory inside {@code <gameDir>/templates/} where PH arena templates live. */
    private static final String TEMPLATES_SUBDIR       = "prophunt";
    /** Built-in NPC behavior key. */
    private static final String PROPHUNT_NPC_BEHAVIOR_KEY = "prophunt_lobby";

    // ───────── 2 Ebeli (prophunt_2h) ─────────

    /** 2H mode needs at least 3 players: two Hunters plus one Prop. */
    private static final int    PROPHUNT_2H_MIN_PLAYERS  = 3;
    private static final int    PROPHUNT_2H_MAX_PLAYERS  = 16;
    private static final String PROPHUNT_2H_MODE_KEY     = "prophunt_2h";
    /** Display name of the 2H mode. */
    private static final String PROPHUNT_2H_DISPLAY_NAME = "Prop Hunt — 2 Ebeli";
    // PROPHUNT_PREP_TICKS (600, 30 s hide phase) — shared between both modes.

    @Override
    public void onInitialize() {
        LOGGER.info("PropHunt mode initialising on top of Belrorex Platform...");

        // Register fluids, blocks and sounds during mod initialisation.
        NPHFluids.register();
        NPHBlocks.register();
        NPHSounds.register();

        // SERVER_STARTING is the earliest point at which the engine services
        // (QueueService / GameRegistry) are reachable.
        ServerLifecycleEvents.SERVER_STARTING.register(this::wireMatchmaking);
        // Taunt sounds are wired by a separate listener so a failure in
        // either path doesn't cascade.
        ServerLifecycleEvents.SERVER_STARTING.register(this::wireTauntSounds);
        // Config load is registered independently so a missing/corrupt JSON
        // doesn't break queue wiring.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> ConfigManager.applyLobbySpawn(s));
        ServerLifecycleEvents.SERVER_STARTING.register(server -> ConfigManager.load(server));

        // Every real player joining is sent to the overworld spawn with a
        // cleared inventory. NPC fake players are skipped.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            if (player == null) return;
            if (player instanceof FakeNpc) return;
            // Deferred through server.execute so the reset runs as a queued server task rather
            // than inside the join callback itself.
            server.execute(() -> {
                class_3218 overworld = server.method_30002();
                // A missing overworld skips the whole reset for this player.
                if (overworld == null) return;
                class_2338 sp = overworld.method_74854().method_74897();
                EnumSet<class_2709> flags = EnumSet.noneOf(class_2709.class);
                // Any exception aborts the remaining steps for this player silently. A failure
                // before the teleport leaves the player where they joined.
                try {
                    player.method_31548().method_5448();
                    // +0.5 centres the player on the spawn block horizontally, so block x = 10
                    // gives x = 10.5. Y is used as is.
                    player.method_48105(overworld, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5,
                            flags, 0.0F, 0.0F, false);
                    player.method_7336(class_1934.field_9215);
                } catch (Exception ignored) {}
            });
        });

        // PropHunt admin commands.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SpawnAyarlaCommand.register(dispatcher);
            PropHuntSureCommand.register(dispatcher);
        });
    }

    /**
     * Pulls the engine services out of the {@link BelrorexPlatform} singleton and
     * registers PropHunt's modes. Three paths:
     *
     * <ol>
     *   <li>Config service — standalone, no engine dep.</li>
     *   <li>Matchmaking — needs GameRegistry + QueueService.</li>
     *   <li>NPC behaviour — needs NpcBehaviorRegistry. Built-in
     *       {@link #PROPHUNT_NPC_BEHAVIOR_KEY} opens the lobby queue menu
     *       when a player right-clicks a PH lobby NPC.</li>
     * </ol>
     */
    private void wireMatchmaking(MinecraftServer server) {
        BelrorexPlatform p = BelrorexPlatform.get();
        if (p == null) {
            LOGGER.error("BelrorexPlatform.get() returned null at SERVER_STARTING — PropHunt matchmaking NOT wired");
            return;
        }

        try {
            // Config service first — loads the on-disk JSON file in the
            // server config dir.
            Path configFile = server.method_3831().resolve("config").resolve(MOD_ID + ".json");
            // The file is <gameDir>/config/belrorex_prophunt.json, named after MOD_ID.
            this.propHuntConfigService = new ConfigServiceImpl(configFile);
            this.propHuntConfigService.register("prophunt", ProphuntConfig.class, new ProphuntConfig());
            this.propHuntConfigService.load();
            // Expose the loaded ProphuntConfig through the services registry.
            p.services().register(ProphuntConfig.class, this.propHuntConfigService.get(ProphuntConfig.class));
            LOGGER.info("PropHunt config loaded from {}", configFile);
        } catch (Throwable t) {
            // A config failure does not stop matchmaking wiring. In that case ProphuntConfig is
            // never put into the services registry.
            LOGGER.error("Failed to wire PropHunt config — gameplay will use field defaults", t);
        }

        GameRegistry games = p.services().getOrNull(GameRegistry.class);
        QueueService queue = p.services().getOrNull(QueueService.class);
        if (games == null || queue == null) {
            LOGGER.error("Missing engine services (GameRegistry={}, QueueService={}) "
                    + "— PropHunt matchmaking NOT wired", games != null, queue != null);
            return;
        }

        // Arena templates — scan <gameDir>/templates/prophunt/<dir>/.
        // loadedTemplates is shared by BOTH 1H and 2H queues.
        List<ArenaTemplate> templates = loadPropHuntTemplates(server);
        // Stored before the empty check, so with no templates the map selector still sees an empty
        // list and reports that no maps are loaded. The list is an unmodifiable snapshot,
        // published through the volatile field to the menu callbacks.
        loadedTemplates = List.copyOf(templates);
        if (templates.isEmpty()) {
            LOGGER.warn("No PropHunt arena templates at {}/templates/{}/ — queue NOT registered. "
                    + "Author at least one template directory with arena.json (or legacy spawns.json) "
                    + "to enable PropHunt matchmaking.", server.method_3831(), TEMPLATES_SUBDIR);
            return;
        }

        // --- 1 Ebeli registration ---
        games.register(PropHuntGameDefinition.oneHunter(PROPHUNT_MIN_PLAYERS, PROPHUNT_MAX_PLAYERS));
        games.register(PropHuntGameDefinition.twoHunters(PROPHUNT_2H_MIN_PLAYERS, PROPHUNT_2H_MAX_PLAYERS));

        queue.registerMode(new MatchConfig(
                PROPHUNT_MODE_KEY,
                PROPHUNT_DISPLAY_NAME,
                templates,
                PROPHUNT_MIN_PLAYERS,
                PROPHUNT_MAX_PLAYERS,
                PROPHUNT_PREP_TICKS,
                new PropHuntMatchTrigger()
        ));

        LOGGER.info("PropHunt matchmaking wired: mode={}, templates={}, min={}, max={}",
                PROPHUNT_MODE_KEY, templates.size(), PROPHUNT_MIN_PLAYERS, PROPHUNT_MAX_PLAYERS);

        // --- 2 Ebeli registration ---
        // Same shared templates list — no separate arena set per team-mode.
        queue.registerMode(new MatchConfig(
                PROPHUNT_2H_MODE_KEY,
                PROPHUNT_2H_DISPLAY_NAME,
                templates,
                PROPHUNT_2H_MIN_PLAYERS,
                PROPHUNT_2H_MAX_PLAYERS,
                PROPHUNT_PREP_TICKS,
                new PropHuntMatchTrigger()
        ));

        LOGGER.info("PropHunt 2H matchmaking wired: mode={}, templates={}, min={}, max={}",
                PROPHUNT_2H_MODE_KEY, templates.size(),
                PROPHUNT_2H_MIN_PLAYERS, PROPHUNT_2H_MAX_PLAYERS);

        // HunterDesignationService — operator override for "which player is
        // Hunter next match". A designee is cleared on disconnect so it
        // doesn't linger.
        HunterDesignationService designationService = new HunterDesignationService();
        p.services().register(HunterDesignationService.class, designationService);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, srv) -> {
            class_3222 dp = handler.field_14140;
            if (dp == null) return;
            // NPC fake players never hold a designation, so their disconnects are ignored.
            if (dp instanceof FakeNpc) return;
            designationService.clearIf(dp.method_5667());
        });

        // Register the NPC behaviour. Right-clicking an NPC with this key
        // opens the PropHunt lobby menu.
        NpcBehaviorRegistry npcBehaviors = p.services().getOrNull(NpcBehaviorRegistry.class);
        // Without the registry only the NPC behaviour is skipped. Queues and the designation
        // service registered above remain in place.
        if (npcBehaviors != null) {
            npcBehaviors.register(new NpcBehavior(
                    PROPHUNT_NPC_BEHAVIOR_KEY,
                    class_2561.method_43470("§e§lProp Hunt").method_27693("\n")
                            .method_10852(class_2561.method_43470("§a[Sağ tık ile oyna]")),
                    player -> openLobbyMenu(player)));
        } else {
            LOGGER.error("NpcBehaviorRegistry missing — '{}' behaviour NOT registered", PROPHUNT_NPC_BEHAVIOR_KEY);
        }
    }

    /**
     * Pulls the engine's {@link MorphTauntService} out of services and binds
     * the {@link NPHSounds} taunt list to it. Runs at SERVER_STARTING because
     * the engine services only exist from then on.
     */
    private void wireTauntSounds(MinecraftServer server) {
        BelrorexPlatform p = BelrorexPlatform.get();
        if (p == null) {
            LOGGER.error("BelrorexPlatform unavailable at SERVER_STARTING — taunt sounds NOT wired");
            return;
        }
        MorphTauntService tauntService = p.services().getOrNull(MorphTauntService.class);
        if (tauntService == null) {
            LOGGER.error("MorphTauntService unavailable at SERVER_STARTING — taunt sounds NOT wired");
            return;
        }
        // With an empty list setSounds is never called, leaving the taunt service as the engine
        // configured it.
        if (NPHSounds.TAUNT_LIST.isEmpty()) {
            LOGGER.warn("NPHSounds.TAUNT_LIST is empty — taunts will silently no-op. Check NPHSounds.register() ran during onInitialize.");
            return;
        }
        List<class_6880<class_3414>> entries = NPHSounds.TAUNT_LIST.stream()
                .map(class_7923.field_41172::method_47983)
                .toList();
        tauntService.setSounds(entries);
        LOGGER.info("Wired {} custom taunt sounds into MorphTauntService", entries.size());
    }

    /**
     * Loads PH arena templates from {@code <gameDir>/templates/prophunt/<dir>}. Each subdirectory holds one
     * arena. Errors on individual templates are logged and skipped so one bad template doesn't disable the others.
     */
    private static List<ArenaTemplate> loadPropHuntTemplates(MinecraftServer server) {
        Path baseDir = server.method_3831().resolve("templates").resolve(TEMPLATES_SUBDIR);
        List<ArenaTemplate> out = new ArrayList<>();
        // A missing base directory yields an empty list, and wireMatchmaking then registers no
        // games or queue modes.
        if (!Files.isDirectory(baseDir)) return out;
        try (Stream<Path> stream = Files.list(baseDir)) {
            stream.filter(Files::isDirectory).forEach(dir -> {
                // The directory name is lowercased and every character outside [a-z0-9_./-]
                // becomes '_', so "Old Town" becomes "old_town". This string is the id path under
                // MOD_ID.
                String name = dir.getFileName().toString().toLowerCase(Locale.ROOT)
                        .replaceAll("[^a-z0-9_./-]", "_");
                if (name.isEmpty()) {
                    LOGGER.warn("Skipping unnamed template directory: {}", dir);
                    return;
                }
                // A failure while building the id or loading one directory is logged and only that
                // template is skipped. The scan continues with the next directory.
                try {
                    class_2960 id = class_2960.method_60655(MOD_ID, name);
                    ArenaTemplate t = ArenaTemplateLoader.fromDirectory(id, dir);
                    // Both "props" and "prop" are accepted as prop spawn group names. A template
                    // lacking all three groups is still added, only with a warning.
                    if (t.spawns("hunter").isEmpty() && t.spawns("props").isEmpty() && t.spawns("prop").isEmpty()) {
                        LOGGER.warn("PropHunt template {} has no 'hunter' or 'props' spawn groups "
                                + "— role teleport will fall back to arena world spawn. "
                                + "Add spawn groups in arena.json.", id);
                    }
                    out.add(t);
                    LOGGER.info("Loaded PropHunt arena template: {} (spawn groups={})", id, t.spawnGroups.keySet());
                } catch (Throwable th) {
                    LOGGER.error("Failed to load PropHunt template at {} — skipping", dir, th);
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed to enumerate PropHunt templates at {}", baseDir, e);
        }
        return out;
    }

    // =====================================================================
    // PROPHUNT NPC LOBBY MENU
    // =====================================================================

    /**
     * Open the PropHunt NPC lobby menu for {@code clicker}.
     *
     * <p>Slot map:
     * <ul>
     *   <li>11: "1 Ebeli — Rastgele Harita" → joinQueue(prophunt_1h, null)
     *   <li>15: "1 Ebeli — Harita Seç" → openMapSelectorMenu(prophunt_1h)
     *   <li>29: "2 Ebeli — Rastgele Harita" → joinQueue(prophunt_2h, null)
     *   <li>33: "2 Ebeli — Harita Seç" → openMapSelectorMenu(prophunt_2h)
     *   <li>49: OP only: "§c§lEbe Seç §7(OP)" → openHunterPickerMenu
     * </ul>
     */
    private static void openLobbyMenu(class_3222 clicker) {
        BelrorexPlatform p = BelrorexPlatform.get();
        if (p == null) {
            clicker.method_7353(class_2561.method_43470("§cBelrorex Platform başlatılmadı."), false);
            return;
        }
        QueueService queueService = p.services().getOrNull(QueueService.class);
        if (queueService == null) {
            clicker.method_7353(class_2561.method_43470("§cKuyruk servisi hazır değil — biraz sonra dene."), false);
            return;
        }

        MinecraftServer clickerServer = clicker.method_51469().method_8503();
        // If the server or the profile is null, the clicker is treated as non-OP and gets the
        // 5-row menu without the picker button.
        boolean isOp = clickerServer != null
                && clicker.method_72498() != null
                && clickerServer.method_3760().method_14569(clicker.method_72498());

        // 5 rows for non-OP; 6 for OP (extra row holds the Ebe Seç button).
        int rows = isOp ? 6 : 5;
        LobbyMenu menu = LobbyMenu.rows(rows,
                class_2561.method_43470("Mod Seç").method_27692(class_124.field_1064));

        // Card slots are derived from this base: 9 + 2 = 11 and 9 + 6 = 15 for 1H, and 9 + 20 = 29
        // and 9 + 24 = 33 for 2H.
        int modeRowBase = 9;                     // row index 1 (slots 9–17)

        // 1 Ebeli block — cards at slots 11 + 15.
        menu.put(modeRowBase + 2, new class_1799(class_1802.field_8251),
                class_2561.method_43470("§e1 Ebeli — Rastgele Harita"),
                player -> {
                    // The menu closes only when joining succeeds. On false it stays open so
                    // another card can be tried.
                    boolean ok = queueService.joinQueue(player, PROPHUNT_MODE_KEY, null);
                    if (ok) player.method_7346();
                });
        menu.put(modeRowBase + 6, new class_1799(class_1802.field_8106),
                class_2561.method_43470("§a1 Ebeli — Harita Seç"),
                player -> openMapSelectorMenu(player, queueService, PROPHUNT_MODE_KEY, "1 Ebeli"));
        // 2 Ebeli block — cards at slots 29 + 33.
        menu.put(modeRowBase + 20, new class_1799(class_1802.field_8251),
                class_2561.method_43470("§e2 Ebeli — Rastgele Harita"),
                player -> {
                    boolean ok = queueService.joinQueue(player, PROPHUNT_2H_MODE_KEY, null);
                    if (ok) player.method_7346();
                });
        menu.put(modeRowBase + 24, new class_1799(class_1802.field_8106),
                class_2561.method_43470("§a2 Ebeli — Harita Seç"),
                player -> openMapSelectorMenu(player, queueService, PROPHUNT_2H_MODE_KEY, "2 Ebeli"));

        // OP-only: single "Ebe Seç" button centred in the bottom row (slot 49).
        if (isOp) {
            int opRow = rows - 1;
            // For OP, rows is 6, so opRow is 5 and the slot is 5 * 9 + 4 = 49. That slot only
            // exists in the 6-row menu.
            menu.put(opRow * 9 + 4, new class_1799(class_1802.field_8575),
                    class_2561.method_43470("§c§lEbe Seç §7(OP)"),
                    player -> openHunterPickerMenu(player));
        }

        menu.open(clicker);
    }

    /**
     * Sub-menu listing loaded PH arena templates. Each entry queues the player
     * into {@code modeKey} with that specific template pinned. Opened from the
     * "Harita Seç" buttons on the lobby menu.
     */
    private static void openMapSelectorMenu(class_3222 clicker,
                                            QueueService queueService,
                                            String modeKey,
                                            String subtitleLabel) {
        // Read the volatile field once, so the empty check and the loop use the same snapshot.
        List<ArenaTemplate> templates = loadedTemplates;
        if (templates.isEmpty()) {
            clicker.method_7353(class_2561.method_43470("§cYüklü harita yok."), false);
            return;
        }
        LobbyMenu menu = LobbyMenu.rows(3,
                class_2561.method_43470(subtitleLabel + " — Harita Seç").method_27692(class_124.field_1062));

        int slot = 10;
        for (ArenaTemplate t : templates) {
            // Entries go in slots 10, 12, 14 and 16 of row 1, so at most four templates are
            // offered. The fifth would land on 18, which stops the loop. Templates past the fourth
            // can still be picked by the random-map queue, which gets the full list.
            if (slot >= 17) break;
            String display = prettyName(t.id);
            menu.put(slot, new class_1799(class_1802.field_8407),
                    class_2561.method_43470("§a" + display),
                    player -> {
                        // Each entry pins its own template t. The label text is computed once per
                        // entry and reused in the confirmation message.
                        boolean ok = queueService.joinQueue(player, modeKey, t);
                        if (ok) {
                            player.method_7353(class_2561.method_43470("§a" + display + " §7haritası seçildi."), false);
                            player.method_7346();
                        }
                    });
            slot += 2; // skip every other slot to allow room
        }
        menu.open(clicker);
    }

    /**
     * Sub-menu listing currently-online players. Picking a player designates
     * them as Hunter for the next match AND queues the operator. Opened when an
     * OP clicks "Ebe Seç (OP)" on the lobby menu.
     */
    private static void openHunterPickerMenu(class_3222 op) {
        BelrorexPlatform p = BelrorexPlatform.get();
        if (p == null) {
            op.method_7353(class_2561.method_43470("§cBelrorex Platform başlatılmadı."), false);
            return;
        }
        QueueService queueService = p.services().getOrNull(QueueService.class);
        HunterDesignationService designation = p.services().getOrNull(HunterDesignationService.class);
        if (queueService == null || designation == null) {
            op.method_7353(class_2561.method_43470("§cServisler hazır değil — biraz sonra dene."), false);
            return;
        }

        MinecraftServer opServer = op.method_51469().method_8503();
        if (opServer == null) {
            op.method_7353(class_2561.method_43470("§cSunucu erişilemiyor."), false);
            return;
        }

        // Online players other than the operator, with FakeNpc NPCs filtered out.
        List<class_3222> candidates = opServer.method_3760().method_14571().stream()
                .filter(candidate -> !(candidate instanceof FakeNpc))
                .filter(candidate -> !candidate.method_5667().equals(op.method_5667()))
                .toList();

        if (candidates.isEmpty()) {
            op.method_7353(class_2561.method_43470("§cSeçilebilecek başka oyuncu yok."), false);
            return;
        }

        // At most 54 entries, which is 6 rows of 9. Any online players beyond the 54th are not
        // listed in the picker.
        int total = Math.min(candidates.size(), 54);
        // Ceiling division into rows of 9. For example, 10 candidates give (10 + 8) / 9 = 2 rows
        // and 54 give 6. Candidates is never empty here, so the max(1, …) only acts as a floor.
        int rows = Math.max(1, (total + 8) / 9);
        LobbyMenu picker = LobbyMenu.rows(rows,
                class_2561.method_43470("Ebe Seç").method_27692(class_124.field_1079));

        for (int i = 0; i < total; i++) {
            class_3222 target = candidates.get(i);
            UUID targetUuid = target.method_5667();
            class_1799 head = new class_1799(class_1802.field_8575);
            try {
                // If the profile component cannot be set, the plain item is still shown and the
                // entry still works.
                head.method_57379(class_9334.field_49617, class_9296.method_73307(target.method_7334()));
            } catch (Throwable ignored) {}
            picker.put(i, head,
                    class_2561.method_43470("§e" + target.method_5477().getString()),
                    clicker -> {
                        // The target is looked up again by UUID at click time because the menu can
                        // stay open after the target has left. A null server or a missing player
                        // both count as offline.
                        MinecraftServer clickerServer = clicker.method_51469().method_8503();
                        class_3222 stillOnline = clickerServer == null
                                ? null
                                : clickerServer.method_3760().method_14602(targetUuid);
                        if (stillOnline == null) {
                            clicker.method_7353(class_2561.method_43470("§cBu oyuncu çevrimdışı."), false);
                            return;
                        }
                        // The designation is stored before the operator is queued. The operator
                        // always joins the 1H mode here, and the joinQueue result is ignored
                        // because the menu is already closed.
                        designation.designate(targetUuid);
                        clicker.method_7346();
                        // Queue the operator into the 1H mode.
                        queueService.joinQueue(clicker, PROPHUNT_MODE_KEY, null);
                    });
        }
        picker.open(op);
    }

    /** {@code "old_town-square"} → {@code "Old Town Square"} for menu labels. */
    private static String prettyName(class_2960 id) {
        String path = id.method_12832();
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // A separator becomes one space and capitalises the next character, so
            // "old_town-square" becomes "Old Town Square". Repeated separators give repeated
            // spaces. '.' and '/' are copied as is and do not start a capital, so "a/b" becomes
            // "A/b".
            if (c == '_' || c == '-') { sb.append(' '); upper = true; continue; }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }
}

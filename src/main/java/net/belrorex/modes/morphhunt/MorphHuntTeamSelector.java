package net.belrorex.modes.morphhunt;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.matchmaking.WaitLobby;
import net.belrorex.engine.ui.gui.LobbyMenu;
import net.belrorex.morphhunt.MorphHuntMinigame;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MorphHunt team selection.
 *
 * <p>Every player waiting in the morphhunt_1 lobby receives a team-selection
 * compass in hotbar slot 4. Right-clicking the compass opens a 3-row lobby
 * menu with HUNTER in slot 11, a mode label in slot 13 and RUNNER in
 * slot 15.</p>
 *
 * <p>The team choice is stored in {@link #pendingTeams} keyed by player UUID
 * and read back through {@link #getPendingTeam(UUID)}.</p>
 */
public final class MorphHuntTeamSelector {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntTeamSelector");

    // Per-player last-picked team, keyed by player UUID.
    private final Map<UUID, MorphHuntTeam> pendingTeams = new ConcurrentHashMap<>();
    // Players who have already been given the compass.
    private final Map<UUID, Boolean> compassGiven = new ConcurrentHashMap<>();

    // ──────────────────────────────────────────────────────────────
    // Singleton
    // ──────────────────────────────────────────────────────────────

    private static volatile MorphHuntTeamSelector INSTANCE;

    private MorphHuntTeamSelector() {}

    /**
     * Double-checked locking. INSTANCE is volatile so another thread never sees a half-built
     * selector, and the local copy means the common path reads the volatile field only once.
     */
    public static MorphHuntTeamSelector get() {
        MorphHuntTeamSelector i = INSTANCE;
        if (i == null) {
            synchronized (MorphHuntTeamSelector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MorphHuntTeamSelector();
                }
                i = INSTANCE;
            }
        }
        return i;
    }

    // ──────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────

    /**
     * The team the player picked, or {@code null} if they never
     * interacted with the compass.
     */
    public MorphHuntTeam getPendingTeam(UUID uuid) {
        // Null until the player picks a team, and null again after clearPending, which also runs
        // on disconnect.
        return pendingTeams.get(uuid);
    }

    /** Clears the pending team and compass flag for this player. */
    public void clearPending(UUID uuid) {
        pendingTeams.remove(uuid);
        compassGiven.remove(uuid);
    }

    /** Clears pending teams for a whole party (all UUIDs). */
    public void clearPendingFor(Collection<UUID> uuids) {
        // An empty collection does nothing, and a null collection throws NullPointerException from
        // the for-each.
        for (UUID u : uuids) clearPending(u);
    }

    /**
     * Gives the team-selection compass to {@code player}. Idempotent: skips
     * if the player already has the compass (checked by UUID in {@link #compassGiven}).
     */
    public void giveCompass(class_3222 player) {
        UUID uuid = player.method_5667();
        // Once the flag is set, the once-per-second sweep never gives this player another compass
        // until clearPending or removeCompass removes the flag.
        if (Boolean.TRUE.equals(compassGiven.get(uuid))) return; // already given
        // The flag is set before the compass is built, so a second call during the rest of this
        // method already sees it.
        compassGiven.put(uuid, true);

        class_1799 compass = new class_1799(class_1802.field_8251);
        compass.method_57379(class_9334.field_49631, class_2561.method_43470("§6§lTakım Seçici §7§o(sağ tık)")
                .method_27695(class_124.field_1065, class_124.field_1067));
        // Slot index 4 is the hotbar slot named in the class doc.
        player.method_31548().method_5447(4, compass);
        player.method_7353(class_2561.method_43470("§6§lTakım Seçici §7verildi. §eSağ tık §7→ takım seç."), false);
    }

    /**
     * Removes the compass from {@code player}'s inventory and clears the
     * {@link #compassGiven} flag so they can re-receive it.
     */
    public static void removeCompass(class_3222 player) {
        get().compassGiven.remove(player.method_5667());
        // Find the compass by its custom name.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 s = player.method_31548().method_5438(slot);
            if (s.method_7960()) continue;
            if (s.method_7909() != class_1802.field_8251) continue;
            class_2561 n = s.method_58694(class_9334.field_49631);
            if (n == null) continue;
            // Matches on a substring of the custom name and clears every matching slot, not just
            // the first one. Compasses without a custom name are left alone.
            if (n.getString().contains(COMPASS_TAG)) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Event listeners
    // ──────────────────────────────────────────────────────────────

    private static final String COMPASS_TAG = "Takım Seçici";
    private static final AtomicBoolean LISTENER_INSTALLED = new AtomicBoolean(false);

    /**
     * Registers the three event listeners needed for the compass flow. Safe
     * to call multiple times — only the first call installs listeners.
     *
     * <ol>
     *   <li><b>{@link UseItemCallback}</b> — opens the team-selection menu
     *       when the player right-clicks the compass.</li>
     *   <li><b>{@code ServerTickEvents.END_SERVER_TICK}</b> — once per second,
     *       gives the compass to any queued player who doesn't yet have one.</li>
     *   <li><b>{@code ServerPlayConnectionEvents.DISCONNECT}</b> — wipes
     *       the player's pending team pick + compass-given flag on leave.</li>
     * </ol>
     */
    public static void registerEventHandler() {
        // compareAndSet lets only one caller install the listeners, even if several threads call
        // this at the same time.
        if (!LISTENER_INSTALLED.compareAndSet(false, true)) {
            return; // already installed
        }

        // (1) Compass right-click opens the team-selection menu.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Each check returns the same result as a non-match. Only a compass whose custom name
            // contains COMPASS_TAG opens the menu.
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            class_1799 held = player.method_5998(hand);
            if (held.method_7960()) return class_1269.field_5811;
            if (held.method_7909() != class_1802.field_8251) return class_1269.field_5811;
            class_2561 n = held.method_58694(class_9334.field_49631);
            if (n == null || !n.getString().contains(COMPASS_TAG)) return class_1269.field_5811;
            openTeamMenu(sp);
            // This result differs from the early returns only when the menu was opened.
            return class_1269.field_5812;
        });

        // (2) Gives the compass to every queued player until they have one;
        // idempotent via {@link #compassGiven}.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.method_30002() == null) return;
            long time = server.method_30002().method_75260();
            // 20 ticks is one second, so the sweep runs on ticks 0, 20, 40 and so on of this time
            // value.
            if (time % 20L != 0L) return; // run once per second
            sweepQueuedPlayers(server);
        });

        // (3) Clean up per-player state on disconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.field_14140;
            // Null means there is no player to clear, so the callback returns early.
            if (p == null) return;
            get().clearPending(p.method_5667());
        });

        LOG.info("MorphHuntTeamSelector listener installed");
    }

    /**
     * Walks the morphhunt_1 waiting list and gives the compass to any
     * player who doesn't yet have one. Called every second from the
     * tick-listener above.
     *
     * <p>Also drives pre-gen: when the queue reaches
     * {@link #MIN_PLAYERS_FOR_PREGEN} it calls
     * {@link MorphHuntPregenManager#requestPregenIfIdle}; an empty queue
     * cancels any pending pre-gen.</p>
     */
    private static void sweepQueuedPlayers(MinecraftServer server) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) return;
        QueueService queue = platform.services().getOrNull(QueueService.class);
        if (queue == null) return;

        final WaitLobby lobby = queue.getLobby(MorphHuntMinigame.MODE_KEY);
        if (lobby == null) return;

        // Give compass to every queued player who lacks one.
        MorphHuntTeamSelector self = get();
        // Queued UUIDs with no online player are skipped. They stay in the lobby and are retried
        // on the next sweep.
        for (UUID uuid : lobby.players) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p == null) continue;
            self.giveCompass(p);
        }

        // Counts every queued UUID, online or not. With exactly one queued player neither branch
        // runs, and pre-gen is left as it is.
        final int queuedCount = lobby.players.size();
        if (queuedCount >= MIN_PLAYERS_FOR_PREGEN) {
            MorphHuntPregenManager.requestPregenIfIdle(server);
        } else if (queuedCount == 0) {
            // Queue drained → drop any pending pre-gen.
            MorphHuntPregenManager.cancelPending();
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Constants
    // ──────────────────────────────────────────────────────────────

    /** Queued players needed before pre-gen is requested. */
    private static final int MIN_PLAYERS_FOR_PREGEN = 2;

    // ──────────────────────────────────────────────────────────────
    // Menu opener
    // ──────────────────────────────────────────────────────────────

    private static void openTeamMenu(class_3222 player) {
        // The current pick only chooses which option shows the check mark. The menu is rebuilt on
        // every open, so it always reflects the latest pick.
        MorphHuntTeam current = get().getPendingTeam(player.method_5667());

        LobbyMenu menu = LobbyMenu.rows(
                3,
                class_2561.method_43470("Takım Seç").method_27695(class_124.field_1064, class_124.field_1067));

        // HUNTER option — slot 11 (left) of the middle row.
        menu.put(11,
                new class_1799(class_1802.field_19058),
                class_2561.method_43470(current == MorphHuntTeam.HUNTER
                        ? "§c§lHUNTER §a§l✓"
                        : "§c§lHUNTER §7(Avcı)"),
                (p) -> {
                    get().pendingTeams.put(p.method_5667(), MorphHuntTeam.HUNTER);
                    p.method_7353(
                            class_2561.method_43470("§c§l✓ Hunter §atakımına katıldın!"), false);
                    // Closing after a pick means a change of mind needs another right-click.
                    // Because put replaces the stored team, the last click wins.
                    p.method_7346();
                });

        // Middle label — slot 13 (centre of the middle row).
        menu.placeholder(13,
                new class_1799(class_1802.field_8529),
                class_2561.method_43470("§e§lMorph Hunt §r§7— §rAsimetrik Av")
                        .method_27692(class_124.field_1054));

        // RUNNER option — slot 15 (right of the middle row).
        menu.put(15,
                new class_1799(class_1802.field_19055),
                class_2561.method_43470(current == MorphHuntTeam.RUNNER
                        ? "§9§lRUNNER §a§l✓"
                        : "§9§lRUNNER §7(Kaçak)"),
                (p) -> {
                    get().pendingTeams.put(p.method_5667(), MorphHuntTeam.RUNNER);
                    p.method_7353(
                            class_2561.method_43470("§9§l✓ Runner §atakımına katıldın!"), false);
                    p.method_7346();
                });

        menu.open(player);
    }
}

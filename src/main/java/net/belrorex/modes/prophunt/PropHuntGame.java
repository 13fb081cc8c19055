package net.belrorex.modes.prophunt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_1702;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.SpawnPoint;
import net.belrorex.engine.core.AbstractMinigame;
import net.belrorex.engine.core.EndReason;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.matchmaking.PlayerStunService;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.engine.profile.ProfileUpdateEvent;
import net.belrorex.engine.profile.RewardBroadcast;
import net.belrorex.engine.profile.RewardConfig;
import net.belrorex.engine.scheduler.TaskHandle;
import net.belrorex.engine.session.ForceLeaveRegistry;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.session.SessionRegistry;
import net.belrorex.engine.skill.SkillCooldownService;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.MatchScoreboardSource;
import net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prophunt mode implemented as an {@link AbstractMinigame}.
 *
 * <p>Lifecycle wiring:
 * <ul>
 *   <li>{@link #onStart()} — assigns roles for all participants and
 *       applies hunter stun, spawn placement and starting kits.</li>
 *   <li>{@link #onTick()} — transitions HIDING → HUNTING →
 *       (winner-determined), and runs the reveal, restock, hunger and
 *       hunter-glow passes.</li>
 *   <li>{@link #onEnding(EndReason)} — broadcasts the result message and
 *       awards XP/coins to participants.</li>
 *   <li>{@link #onStop(EndReason)} — restores inventories + state and
 *       teleports everyone back to the hub spawn.</li>
 *   <li>{@link #onPlayerLeft(PlayerSession)} — cleans up the leaving
 *       participant and re-checks the win condition.</li>
 * </ul>
 *
 * <p>One {@code PropHuntGame} instance exists per concurrent match.
 */
public final class PropHuntGame extends AbstractMinigame implements MatchScoreboardSource {

    /**
     * Flat damage applied to a hunter for every left-click on a block
     * during the hunting phase, so spam-clicking walls has a cost.
     */
    private static final float HUNTER_SPAM_DAMAGE = 1.0f;        // 0.5 hearts per hit

    /** Team colour meaning "no outline" on a morph block. */
    private static final int OUTLINE_NONE = 0;

    /**
     * Sentinel for automatic hunter count. Any other value of 0 or below is raised to 1 in
     * onStart.
     */
    public static final int HUNTERS_AUTO   = -1;

    /** Team name used to disable entity collisions between all match participants. */
    private static final String MATCH_TEAM_NAME = "belrorex_match_nopush";

    /**
     * A static logger, because the static team helpers have no access to ctx.
     */
    private static final Logger LOG = LoggerFactory.getLogger("PropHuntGame");

    // ---------------------------------------------------------------------
    //  Global interaction callback dispatch
    // ---------------------------------------------------------------------
    //
    // The events fire for every player interaction; we look up the
    // PropHuntGame by player UUID so every active match is serviced.
    // One registration per process.

    private static final Map<UUID, PropHuntGame> PLAYER_TO_GAME =
            new ConcurrentHashMap<>();
    /**
     * Guards the one-time listener registration in installGlobalCallbacks.
     */
    private static final AtomicBoolean CALLBACKS_INSTALLED =
            new AtomicBoolean(false);

    // ---------------------------------------------------------------------
    //  State
    // ---------------------------------------------------------------------

    /** Hunters to assign. {@code HUNTERS_AUTO} → max(1, ⌊players / 4⌋). */
    private final int hunterCountRequested;

    /** UUID → role mapping for all participants. */
    private final Map<UUID, PropHuntRole> roles = new ConcurrentHashMap<>();

    /**
     * Eliminations per hunter UUID — incremented in {@link
     * #eliminateProp}, read by {@link #awardRewards} as the
     * per-elimination bonus multiplier. Only meaningful for
     * {@code PropHuntRole.HUNTER}; props/spectators don't accumulate.
     */
    private final Map<UUID, Integer> huntsByHunter = new ConcurrentHashMap<>();

    /** Resolved config (from the service registry or defaults). */
    private final ProphuntConfig config;

    /**
     * Per-prop hit-count tracker. Handles the N-hit-to-catch
     * elimination flow; reset on elimination or match cleanup.
     */
    private final PropHitTracker hitTracker;

    /**
     * Props whose hit tint is currently active — suppresses
     * the reveal glow on them so we don't stomp the red tint.
     */
    private final Set<UUID> propsWithActiveHitGlow =
            ConcurrentHashMap.newKeySet();

    /** Each prop's pending hit-tint revert; a newer hit cancels the earlier one. */
    private final Map<UUID, TaskHandle> hitGlowReverts =
            new HashMap<>();

    /**
     * Set of props currently revealed by a reveal pass. Separated from
     * {@link #propsWithActiveHitGlow} so a pending clear-reveal can run
     * without fighting with hit-glow reverts.
     */
    private final Set<UUID> propsActivelyRevealed =
            ConcurrentHashMap.newKeySet();

    /** Ticks since the last reveal — compared against {@link
     *  ProphuntConfig#revealIntervalSeconds}. */
    private int revealTickCounter = 0;

    /**
     * Per-hunter tick counter for the compass-triggered camouflage.
     * While positive, the per-tick glowing refresh is skipped for that
     * hunter.
     */
    private final Map<UUID, Integer> hunterGlowOffTicksRemaining =
            new HashMap<>();

    /**
     * Volatile because snapshot reads these fields from outside the tick thread.
     */
    private volatile GamePhase gamePhase = GamePhase.HIDING;
    private volatile int phaseTicksRemaining;

    /** Winning team once the match ends; {@code null} while running. */
    private volatile PropHuntRole winningTeam = null;

    /** Tracks whether onStop has fired (guards against double-cleanup). */
    private volatile boolean stopping = false;

    // ---------------------------------------------------------------------
    //  Scoreboard source (MatchScoreboardSource)
    // ---------------------------------------------------------------------

    /**
     * Snapshot consumed by {@link #render(MinecraftServer, class_3222)}.
     * Captured by a single pass over the {@code roles} map.
     *
     * <p>Pure data; the {@link ProphuntScoreboard#render} path takes the
     * snapshot fields, not the whole game instance.
     */
    public record MatchSnapshot(
            @NotNull ProphuntPhase phase,
            int secondsRemaining,
            @NotNull List<UUID> hunters,
            int aliveProps) {
    }

    /**
     * Build a {@link MatchSnapshot} for this match from the live role
     * map and phase state. Called by {@link #render} on every viewer.
     *
     * <p>Reads roles concurrently with the tick thread — entries can
     * change between iteration steps, but the {@code roles} map is a
     * {@link java.util.concurrent.ConcurrentHashMap}. Stale reads are
     * acceptable for display.
     */
    @NotNull
    public MatchSnapshot snapshot() {
        // The switch has no default, so adding a GamePhase constant will not compile until it is
        // mapped to a ProphuntPhase here.
        ProphuntPhase phase = switch (gamePhase) {
            case HIDING  -> ProphuntPhase.HIDING;
            case HUNTING -> ProphuntPhase.PLAYING;
        };
        // Ticks are rounded up to whole seconds at 20 per second: 41 → 3, 40 → 2, and a negative
        // value → 0.
        int seconds = (int) Math.ceil(Math.max(0, phaseTicksRemaining) / 20.0);
        List<UUID> hunters = new ArrayList<>();
        int alive = 0;
        for (Map.Entry<UUID, PropHuntRole> e : roles.entrySet()) {
            switch (e.getValue()) {
                case HUNTER -> hunters.add(e.getKey());
                case PROP   -> alive++;
                default     -> { /* spectator — excluded */ }
            }
        }
        // Copied so the snapshot does not change if roles are edited after it is taken.
        return new MatchSnapshot(phase, seconds, List.copyOf(hunters), alive);
    }

    public PropHuntGame(@NotNull GameContext ctx, int hunterCountRequested) {
        super(ctx);
        this.hunterCountRequested = hunterCountRequested;
        ProphuntConfig resolved = ctx.services.getOrNull(ProphuntConfig.class);
        this.config = (resolved != null) ? resolved : new ProphuntConfig();
        if (resolved == null) {
            ctx.log.warn("ProphuntConfig not registered as service — using field defaults");
        }
        this.hitTracker = new PropHitTracker(config.hitsToCatch);
        // The HIDING countdown starts here, in ticks. For example, 30 seconds gives 600 ticks.
        this.phaseTicksRemaining = config.hidingDurationSeconds * 20;
    }

    // ---------------------------------------------------------------------
    //  onStart — role assignment + spawn placement
    // ---------------------------------------------------------------------

    @Override
    protected void onStart() {
        MorphEngine morph = ctx.services.get(MorphEngine.class);
        PlayerStunService stun = ctx.services.get(PlayerStunService.class);

        // --- 1. Determine hunter count ---
        List<UUID> participantList = new ArrayList<>(participants());
        // A start with fewer than two participants stops at once with INSUFFICIENT_PLAYERS, and no
        // roles, index entries or force-leave callbacks are created.
        if (participantList.size() < 2) {
            // Shouldn't happen, but be defensive.
            ctx.log.warn("PropHuntGame started with <2 participants — ending immediately");
            stop(EndReason.INSUFFICIENT_PLAYERS);
            return;
        }

        // Honor an admin-designated first hunter, if any.
        HunterDesignationService designation =
                ctx.services.getOrNull(HunterDesignationService.class);
        UUID forcedHunter = (designation != null) ? designation.consume() : null;

        // The designation is consumed even when that player is not in this match, so it never
        // carries over to a later start. Placing the designated UUID at index 0 guarantees it a
        // hunter slot, since at least one hunter is always assigned.
        if (forcedHunter != null && participantList.contains(forcedHunter)) {
            // Stable ordering: designated first, everyone else shuffled.
            participantList.remove(forcedHunter);
            Collections.shuffle(participantList);
            participantList.add(0, forcedHunter);
            ctx.log.info("PropHunt[{}] honoring hunter designation: {}",
                    ctx.instanceId, forcedHunter);
        } else {
            Collections.shuffle(participantList);
            if (forcedHunter != null) {
                ctx.log.info("PropHunt[{}] designation {} consumed but not in participants — random assignment",
                        ctx.instanceId, forcedHunter);
            }
        }

        // HUNTERS_AUTO gives ⌊players / 4⌋ with a floor of 1: 9 players → 2 hunters, 3 players →
        // 1. An explicit request of 0 or below is also raised to 1.
        int desired = (hunterCountRequested == HUNTERS_AUTO)
                ? Math.max(1, participantList.size() / 4)
                : Math.max(1, hunterCountRequested);
        // Always keep at least 1 prop alive — clamp hunters to N-1.
        int actualHunters = Math.min(desired, participantList.size() - 1);

        for (int i = 0; i < participantList.size(); i++) {
            roles.put(participantList.get(i),
                    i < actualHunters ? PropHuntRole.HUNTER : PropHuntRole.PROP);
        }
        ctx.log.info("PropHunt[{}] roles assigned: {} hunters, {} props (total {})",
                ctx.instanceId, actualHunters, participantList.size() - actualHunters,
                participantList.size());

        // --- 2. Setup each participant ---
        for (Map.Entry<UUID, PropHuntRole> entry : roles.entrySet()) {
            class_3222 player = ctx.server.method_3760().method_14602(entry.getKey());
            if (player == null) continue;        // disconnected between assign and setup

            if (entry.getValue() == PropHuntRole.HUNTER) {
                setupHunter(player, stun);
            } else {
                setupProp(player);
            }
        }

        // --- 3. Register global interaction callbacks (once) and
        //        expose the participant → game index for dispatch ---
        installGlobalCallbacks();
        // The dispatch index is filled only after every participant is set up, so interactions
        // during setup still pass through to vanilla handling.
        for (UUID uuid : roles.keySet()) {
            PLAYER_TO_GAME.put(uuid, this);
        }

        // --- 3b. Register force-leave callbacks for all participants ---
        ForceLeaveRegistry forceLeave =
                ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            for (UUID uuid : roles.keySet()) {
                // The callback holds a reference to this game. onStop unregisters it for every
                // UUID still in roles, onPlayerLeft for a player who leaves.
                forceLeave.register(uuid, (u, reason) -> handleForceLeave(u));
            }
        }

        // --- 4. Broadcast start banner ---
        ctx.arena.broadcast(class_2561.method_43470(
                "§e§lTur başladı! §rProplar gizlenmek için §a30 saniye §rsüresi var."));

        enterRunning();
        ctx.log.info("PropHunt[{}] running. hiding phase = {} ticks",
                ctx.instanceId, config.hidingDurationSeconds * 20);
    }

    // ---------------------------------------------------------------------
    //  onTick — phase timer + effect refresh
    // ---------------------------------------------------------------------

    @Override
    protected void onTick() {
        // Once onStop has run, no further passes or phase changes happen, even if the engine keeps
        // ticking.
        if (stopping) return;

        // --- 0. Reveal pass (HUNTING only) ---
        tickReveal();

        // --- 0b. Throwable item restock (once per second) ---
        tickSkillItemRestock();

        // --- 0c. Lock hunger bar at 20 for everyone in the match ---
        tickHungerPin();

        // --- 0d. Keep hunters glowing unless their camouflage is active ---
        applyHunterGlowTick();

        // Runs after the per-tick passes. The phase that changes here is first seen by those
        // passes on the next tick.
        phaseTicksRemaining--;
        if (phaseTicksRemaining <= 0) {
            if (gamePhase == GamePhase.HIDING) {
                gamePhase = GamePhase.HUNTING;
                phaseTicksRemaining = config.huntingDurationSeconds * 20;
                ctx.arena.broadcast(class_2561.method_43470(
                        "§c§lEBELER SERBEST! §rPropları bul!"));
                ctx.log.info("PropHunt[{}] transitioned HIDING → HUNTING ({} ticks)",
                        ctx.instanceId, config.huntingDurationSeconds * 20);

                // Make every hunter glow as the hunt begins.
                for (UUID uuid : roles.keySet()) {
                    if (roles.get(uuid) != PropHuntRole.HUNTER) continue;
                    class_3222 h = ctx.server.method_3760().method_14602(uuid);
                    if (h == null) continue;
                    // Needed on the transition tick itself: applyHunterGlowTick ran earlier in
                    // this same tick while the phase was still HIDING and returned without acting.
                    // Without this, hunters would start the hunt unlit for one tick. The same
                    // 60-tick value is kept topped up by applyHunterGlowTick from the next tick
                    // on.
                    h.method_6092(new class_1293(class_1294.field_5912, 60, 0, false, false, false));
                }
            } else {
                // HUNTING timeout → props win by survival.
                declareWinner(PropHuntRole.PROP);
                // The winner must be declared before stop, because onEnding reads winningTeam for
                // the banner and rewards.
                stop(EndReason.TIMEOUT);
            }
        }
    }

    // ---------------------------------------------------------------------
    //  onEnding — broadcast result banner + rewards
    // ---------------------------------------------------------------------

    @Override
    protected void onEnding(EndReason reason) {
        class_2561 result = switch (reason) {
            case VICTORY -> (winningTeam == PropHuntRole.HUNTER)
                    ? class_2561.method_43470("§c§lEBELER KAZANDI! §rTüm proplar elendi.")
                    : class_2561.method_43470("§a§lPROPLAR KAZANDI! §rTüm ebeler elendi.");
            case TIMEOUT -> class_2561.method_43470(
                    "§a§lPROPLAR KAZANDI! §rSüre doldu.");
            case INSUFFICIENT_PLAYERS -> class_2561.method_43470(
                    "§7Oyun iptal — yeterli oyuncu yok.");
            case ABORTED -> class_2561.method_43470(
                    "§7Oyun yönetici tarafından sonlandırıldı.");
            case SERVER_SHUTDOWN -> class_2561.method_43470(
                    "§7Sunucu kapanıyor — maç iptal edildi.");
            case ERROR -> class_2561.method_43470(
                    "§7Maç motor hatasıyla sona erdi.");
            default -> class_2561.method_43470(
                    "§7Oyun sona erdi.");
        };
        // A broadcast failure must not stop rewards or super.onEnding from running.
        try {
            ctx.arena.broadcast(result);
        } catch (Throwable t) {
            ctx.log.warn("Result broadcast failed", t);
        }

        // --- Reward distribution ---
        // Only fires for full matches (victory/timeout).
        if (reason == EndReason.VICTORY || reason == EndReason.TIMEOUT) {
            try {
                awardRewards();
            } catch (Throwable t) {
                ctx.log.warn("Reward distribution failed", t);
            }
        }

        // Called last so the base class runs after the banner and rewards.
        super.onEnding(reason);
    }

    /**
     * Award coins + XP to every player who participated. Reads
     * per-action rates from
     * {@link net.belrorex.engine.profile.RewardConfig.Prophunt}. Each award
     * sends a {@link ProfileUpdateEvent} to the recipient if online.
     *
     * <p>Skipped silently if ProfileService isn't registered. A failure
     * for one player is logged and the rest continue.
     */
    private void awardRewards() {
        ProfileService ps =
                ctx.services.getOrNull(ProfileService.class);
        if (ps == null) return;

        RewardConfig.Prophunt rew = ps.rewards().prophunt;
        UUID matchId = ctx.instanceId;
        PropHuntRole winner = winningTeam;

        for (Map.Entry<UUID, PropHuntRole> e : roles.entrySet()) {
            UUID uuid = e.getKey();
            PropHuntRole role = e.getValue();
            // Eliminated props and knocked-out hunters have been turned into SPECTATOR, so they
            // get no reward even when their side won. A knocked-out hunter also loses any
            // elimination bonus.
            if (role == PropHuntRole.SPECTATOR) continue;  // no participation credit

            long coins = 0;
            long xp    = 0;
            String reason;

            // On TIMEOUT the winner is always PROP (declared in onTick). Players without a role match
            // get the participation reason, and they get nothing unless a bonus below applies.
            if (winner != null && role == winner) {
                coins  = rew.winningTeamCoins;
                xp     = rew.winningTeamXp;
                reason = "prophunt_team_win";
            } else {
                reason = "prophunt_participation";
            }

            // Hunter per-elimination bonus
            if (role == PropHuntRole.HUNTER) {
                int elims = huntsByHunter.getOrDefault(uuid, 0);
                if (elims > 0) {
                    // Elimination bonus is paid regardless of outcome. A winning hunter with 2
                    // eliminations gets winningTeamCoins + 2 × perEliminationCoins, and a losing
                    // hunter with 2 eliminations gets only the 2 × perEliminationCoins part.
                    coins += elims * rew.perEliminationCoins;
                    xp    += elims * rew.perEliminationXp;
                }
            }

            // Prop survival bonus: only when props won.
            if (role == PropHuntRole.PROP && winner == PropHuntRole.PROP) {
                coins += rew.survivalBonusCoins;
                xp    += rew.survivalBonusXp;
            }

            // Players whose totals are both zero are skipped, so a losing hunter with no
            // eliminations is never sent a reward event.
            if (coins == 0 && xp == 0) continue;

            try {
                // The before-snapshot is taken ahead of the award so the update event can show the
                // difference. A failure for one player is logged and the loop goes on.
                ProfileSnapshot before = ps.snapshot(uuid);
                ProfileSnapshot after  = ps.awardMatchReward(uuid, coins, xp, reason, "prophunt", matchId);
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) {
                    RewardBroadcast.send(p, new ProfileUpdateEvent(uuid, before, after, reason));
                }
            } catch (Throwable t) {
                ctx.log.warn("awardRewards for {} failed", uuid, t);
            }
        }
    }

    // ---------------------------------------------------------------------
    //  onStop — cleanup (restore env + TP hub)
    // ---------------------------------------------------------------------

    @Override
    protected void onStop(EndReason reason) {
        stopping = true;
        ctx.log.info("PropHunt[{}] stopping reason={} winning={}",
                ctx.instanceId, reason, winningTeam);

        // Detach interaction callbacks before touching per-player
        // cleanup so no in-flight events route back into a torn-down game.
        for (UUID uuid : roles.keySet()) {
            // The two-argument remove only deletes the entry while it still maps to this game. If
            // a player has already been indexed by another match, that mapping survives this
            // teardown. Clearing the index before cleanupParticipant stops callbacks from routing
            // into a half-cleaned game.
            PLAYER_TO_GAME.remove(uuid, this);
        }

        // Unregister force-leave callbacks before cleanup so no
        // in-flight force-leave reaches a torn-down game.
        ForceLeaveRegistry forceLeave =
                ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            for (UUID uuid : roles.keySet()) {
                forceLeave.unregister(uuid);
            }
        }

        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        PlayerStunService stun = ctx.services.getOrNull(PlayerStunService.class);
        class_3218 overworld = ctx.server.method_30002();
        class_2338 hub = overworld.method_74854().method_74897();

        // Iterates a copy of the keys, so the loop is independent of later changes to roles.
        // roles.clear follows only after every player has been handled.
        for (UUID uuid : new ArrayList<>(roles.keySet())) {
            cleanupParticipant(uuid, morph, stun, overworld, hub);
        }
        roles.clear();
        ctx.log.info("PropHunt[{}] cleanup complete", ctx.instanceId);
    }

    // ---------------------------------------------------------------------
    //  onPlayerLeft — release resources if participant leaves mid-game
    // ---------------------------------------------------------------------

    @Override
    protected void onPlayerLeft(PlayerSession session) {
        // Removing the role first means the win check at the end no longer counts this player. A
        // null result means the player was not, or is no longer, in this match, and everything
        // below is skipped.
        PropHuntRole removed = roles.remove(session.uuid());
        if (removed == null) return;
        PLAYER_TO_GAME.remove(session.uuid(), this);
        // onStop unregisters only the players still in roles, so a leaver's callback goes here.
        ForceLeaveRegistry forceLeave =
                ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) forceLeave.unregister(session.uuid());

        // Run the full participant cleanup (morph, inventory, effects,
        // stun release, teleport) so no state leaks into the next match.
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        PlayerStunService stun = ctx.services.getOrNull(PlayerStunService.class);
        class_3218 overworld = ctx.server.method_30002();
        class_2338 hub = overworld != null ? overworld.method_74854().method_74897() : null;
        // Without an overworld or hub position the per-player cleanup is skipped, but the session
        // release, broadcast and win check still run.
        if (overworld != null && hub != null) {
            cleanupParticipant(session.uuid(), morph, stun, overworld, hub);
        }

        // Release the player's session.
        SessionRegistry sessions =
                ctx.services.getOrNull(SessionRegistry.class);
        if (sessions != null) {
            try {
                sessions.release(session.uuid());
            } catch (Throwable t) {
                ctx.log.warn("Session release failed for {}", session.uuid(), t);
            }
        }

        // Broadcast the departure so teammates know the roster shrank.
        try {
            ctx.arena.broadcast(class_2561.method_43470(
                    "§7" + session.name() + " §7maçtan ayrıldı."));
        } catch (Throwable t) {
            ctx.log.warn("Leave broadcast failed", t);
        }

        // Re-evaluate win condition — losing a player may end the match.
        checkWinCondition();
    }

    // ---------------------------------------------------------------------
    //  Per-player cleanup (shared by onStop + onPlayerLeft)
    // ---------------------------------------------------------------------

    private void cleanupParticipant(UUID uuid,
                                     MorphEngine morph,
                                     PlayerStunService stun,
                                     class_3218 overworld,
                                     class_2338 hub) {
        try {
            // Stun is released first, for online and offline players alike.
            if (stun != null) stun.release(uuid);

            class_3222 player = ctx.server.method_3760().method_14602(uuid);
            // Offline players get only their morph registry entry, match team and scoreboard
            // tracking cleared.
            // Inventory, health, effects and teleport need a live player.
            if (player == null) {
                if (morph != null) morph.registry().removeByUuid(uuid);
                // The name is taken from the session, as there is no live player to read it from.
                SessionRegistry sessions =
                        ctx.services.getOrNull(SessionRegistry.class);
                if (sessions != null) sessions.get(uuid).ifPresent(s -> removeFromMatchTeam(ctx.server, s.name()));
                // Disconnected player — just clear tracking
                notifyMatchExitByUuid(uuid);
                return;
            }

            if (morph != null) morph.forceUnmorph(player);

            // Clear from match team + drop all tracked state.
            removeFromMatchTeam(ctx.server, player.method_7334().name());
            hitTracker.reset(uuid);
            propsWithActiveHitGlow.remove(uuid);
            propsActivelyRevealed.remove(uuid);
            hunterGlowOffTicksRemaining.remove(uuid);
            SkillCooldownService cdSvc =
                    ctx.services.getOrNull(SkillCooldownService.class);
            if (cdSvc != null) cdSvc.clearPlayer(uuid);

            // Restore scoreboard + match-scoped state BEFORE the
            // inventory/teleport below.
            notifyMatchExit(player);

            player.method_31548().method_5448();
            player.method_6033(player.method_6063());
            player.method_7344().method_7580(20);

            player.method_6016(class_1294.field_5909);
            player.method_6016(class_1294.field_5901);
            player.method_6016(class_1294.field_5919);
            player.method_6016(class_1294.field_5912);

            // Restore the default game mode.
            player.method_7336(class_1934.field_9215);

            // +0.5 puts the player at the centre of the hub block. Rotation is reset to 0/0.
            player.method_48105(overworld, hub.method_10263() + 0.5,
                    hub.method_10264(), hub.method_10260() + 0.5,
                    Set.of(), 0f, 0f, false);
        } catch (Throwable t) {
            ctx.log.warn("Cleanup failed for player {}", uuid, t);
        }
    }

    // ---------------------------------------------------------------------
    //  Role setup helpers
    // ---------------------------------------------------------------------

    private void setupHunter(class_3222 player, PlayerStunService stun) {
        // Teleport to spawn-group "hunter"
        SpawnPoint spawn = pickSpawn("hunter");
        // With no "hunter" spawn group, teleportTo falls back to the arena world spawn.
        teleportTo(player, spawn);

        player.method_7336(class_1934.field_9215);
        // Put player on the match team so they cannot push other match-team members.
        assignToMatchTeam(ctx.server, player.method_7334().name());
        // Apply match-scoped scoreboard
        notifyMatchEnter(player);

        player.method_31548().method_5448();
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);

        // Sword + radar + camouflage compass + leave item
        class_1799 sword = new class_1799(class_1802.field_8371);
        sword.method_57379(class_9334.field_49631,
                class_2561.method_43470("Ebe Kılıcı")
                        .method_27695(class_124.field_1061, class_124.field_1067));
        player.method_31548().method_5447(0, sword);

        // Slot 2: distance radar
        class_1799 radar = new class_1799(class_1802.field_49098);
        radar.method_57379(class_9334.field_49631,
                class_2561.method_43470("Radar - Mesafe")
                        .method_27695(class_124.field_1075, class_124.field_1067));
        player.method_31548().method_5447(2, radar);

        class_1799 compass = new class_1799(class_1802.field_8251);
        compass.method_57379(class_9334.field_49631,
                class_2561.method_43470("Kamuflaj")
                        .method_27695(class_124.field_1076, class_124.field_1067));
        player.method_31548().method_5447(3, compass);

        class_1799 leave = new class_1799(class_1802.field_8077);
        leave.method_57379(class_9334.field_49631,
                class_2561.method_43470("Oyundan Ayrıl").method_27692(class_124.field_1079));
        player.method_31548().method_5447(8, leave);

        // Stun length is given in ticks: for example, 10 seconds → 200.
        stun.stun(player, config.hunterStunDurationSeconds * 20);

        player.method_7353(class_2561.method_43470(
                "§c§lSen bir EBESİN! §rAv başlamasını bekle."), false);
    }

    private void setupProp(class_3222 player) {
        SpawnPoint spawn = pickSpawn("props");
        // Tries the "props" group first, then "prop". If both are missing, teleportTo uses the
        // world-spawn fallback.
        if (spawn == null) spawn = pickSpawn("prop");
        teleportTo(player, spawn);

        player.method_7336(class_1934.field_9215);
        // Put player on the match team so they cannot push other match-team members.
        assignToMatchTeam(ctx.server, player.method_7334().name());
        // Apply match-scoped scoreboard
        notifyMatchEnter(player);

        player.method_31548().method_5448();
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);

        // Blaze rod — morph trigger
        class_1799 blazeRod = new class_1799(class_1802.field_8894);
        blazeRod.method_57379(class_9334.field_49631,
                class_2561.method_43470("Dönüşüm Aleti")
                        .method_27695(class_124.field_1065, class_124.field_1067));
        player.method_31548().method_5447(0, blazeRod);

        // Taunt item
        class_1799 taunt = new class_1799(class_1802.field_16315);
        taunt.method_57379(class_9334.field_49631,
                class_2561.method_43470("Alay")
                        .method_27692(class_124.field_1075));
        player.method_31548().method_5447(1, taunt);

        // Skill items. SkillCooldownService enforces timings at the use-site.

        // Slot 2: blinding snowballs
        class_1799 snowball = new class_1799(
                class_1802.field_8543, 16);
        snowball.method_57379(class_9334.field_49631,
                class_2561.method_43470("Kör Edici Kar Topu")
                        .method_27692(class_124.field_1075));
        player.method_31548().method_5447(2, snowball);

        // Slot 3: teleport eggs (teleport to landing point, fall distance reset).
        class_1799 egg = new class_1799(
                class_1802.field_8803, 16);
        egg.method_57379(class_9334.field_49631,
                class_2561.method_43470("Işınlanma Yumurtası")
                        .method_27692(class_124.field_1060));
        player.method_31548().method_5447(3, egg);

        // Slot 8: leave button
        class_1799 leave = new class_1799(class_1802.field_8077);
        leave.method_57379(class_9334.field_49631,
                class_2561.method_43470("Oyundan Ayrıl").method_27692(class_124.field_1079));
        player.method_31548().method_5447(8, leave);

        player.method_7353(class_2561.method_43470(
                "§a§lSen bir PROPSUN! §rDönüşmek için bloğa sol tıkla."), false);
    }

    // ---------------------------------------------------------------------
    //  Teleport helpers
    // ---------------------------------------------------------------------

    private SpawnPoint pickSpawn(String group) {
        ArenaInstance arena = ctx.arena;
        return (arena == null) ? null : arena.randomSpawn(group);
    }

    private void teleportTo(class_3222 player, SpawnPoint spawn) {
        ArenaInstance arena = ctx.arena;
        if (arena == null) return;
        double x, y, z;
        float yaw, pitch;
        if (spawn != null) {
            // With no arena, nobody is moved at all. With no spawn point, the player goes to the
            // arena world spawn, centred on the block.
            x = spawn.x; y = spawn.y; z = spawn.z;
            yaw = spawn.yaw; pitch = spawn.pitch;
        } else {
            // Fallback: arena world spawn
            class_2338 center = arena.world().method_74854()
                    .comp_4915().comp_2208();
            x = center.method_10263() + 0.5;
            y = center.method_10264();
            z = center.method_10260() + 0.5;
            yaw = 0; pitch = 0;
            ctx.log.warn("No spawn group found — teleporting to arena world spawn fallback");
        }
        player.method_48105(arena.world(), x, y, z, Set.of(), yaw, pitch, false);
    }

    // ---------------------------------------------------------------------
    //  Global interaction callback dispatchers.
    //
    //  The dispatchers fan events out by player UUID so multiple
    //  concurrent PropHuntGames coexist. A player not in any match routes
    //  to PASS — the event keeps flowing to vanilla behaviour.
    // ---------------------------------------------------------------------

    /**
     * Register the global event listeners once per process. Called on
     * every {@code onStart}; only the first call registers.
     */
    private static void installGlobalCallbacks() {
        // compareAndSet lets exactly one caller register, even when several matches start at once.
        // The listeners live for the rest of the process.
        if (!CALLBACKS_INSTALLED.compareAndSet(false, true)) return;

        UseBlockCallback.EVENT.register(
                (player, world, hand, hit) -> {
                    // Client-side worlds and non-server players always get field_5811, so only
                    // server-side players indexed in PLAYER_TO_GAME reach a game.
                    if (world.method_8608()) return class_1269.field_5811;
                    if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
                    PropHuntGame game = PLAYER_TO_GAME.get(sp.method_5667());
                    if (game == null) return class_1269.field_5811;
                    return game.handleUseBlock(sp, world, hand, hit);
                });

        UseItemCallback.EVENT.register(
                (player, world, hand) -> {
                    if (world.method_8608()) return class_1269.field_5811;
                    if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
                    PropHuntGame game = PLAYER_TO_GAME.get(sp.method_5667());
                    if (game == null) return class_1269.field_5811;
                    return game.handleUseItem(sp, world, hand);
                });

        AttackBlockCallback.EVENT.register(
                (player, world, hand, pos, direction) -> {
                    if (world.method_8608()) return class_1269.field_5811;
                    if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
                    PropHuntGame game = PLAYER_TO_GAME.get(sp.method_5667());
                    if (game == null) return class_1269.field_5811;
                    return game.handleAttackBlock(sp, world, hand, pos, direction);
                });

        // Block breaking is denied for every player in a match; players
        // outside a match break blocks normally.
        PlayerBlockBreakEvents.BEFORE.register(
                (world, player, pos, state, blockEntity) -> {
                    if (world.method_8608()) return true;
                    if (!(player instanceof class_3222 sp)) return true;
                    PropHuntGame game = PLAYER_TO_GAME.get(sp.method_5667());
                    // Per Fabric's BEFORE contract, false cancels the break. Every indexed player
                    // is blocked, whatever their role or the phase. Spectators were removed from
                    // the index in markSpectator.
                    return game == null;    // deny if in match, allow otherwise
                });

        AttackEntityCallback.EVENT.register(
                (attacker, world, hand, victim, hit) -> {
                    if (world.method_8608()) return class_1269.field_5811;
                    if (!(attacker instanceof class_3222 sa)) return class_1269.field_5811;
                    PropHuntGame game = PLAYER_TO_GAME.get(sa.method_5667());
                    if (game == null) return class_1269.field_5811;
                    return game.handleAttackEntity(sa, world, hand, victim, hit);
                });
    }

    // ---------------------------------------------------------------------
    //  UseBlockCallback / UseItemCallback entry points
    // ---------------------------------------------------------------------

    private class_1269 handleUseBlock(class_3222 sp,
                                      class_1937 world,
                                      class_1268 hand,
                                      class_3965 hit) {
        // After stopping, interactions pass through unchanged.
        if (stopping) return class_1269.field_5811;

        class_1799 stack = sp.method_5998(hand);

        // Exit item — immediate leave
        if (stack.method_31574(class_1802.field_8077)) {
            // The leave item is checked before anything else, so it works for every role and
            // phase.
            return triggerLeave(sp);
        }

        // Any player using the taunt item on a block has the click consumed, but only a prop
        // actually taunts.
        if (stack.method_31574(class_1802.field_16315)) {
            // Taunt item used on a block — allow the taunt to trigger anyway.
            if (roles.get(sp.method_5667()) == PropHuntRole.PROP) {
                MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
                if (morph != null && !morph.taunt(sp)) {
                    sp.method_7353(class_2561.method_43470("§7Alay bekleme süresinde..."), true);
                }
            }
            return class_1269.field_5814;
        }

        // Block items can't be placed during a match.
        if (stack.method_7909() instanceof class_1747) {
            return class_1269.field_5814;
        }

        return class_1269.field_5811;
    }

    private class_1269 handleUseItem(class_3222 sp,
                                     class_1937 world,
                                     class_1268 hand) {
        if (stopping) return class_1269.field_5811;

        class_1799 stack = sp.method_5998(hand);

        // Leave item
        if (stack.method_31574(class_1802.field_8077)) {
            return triggerLeave(sp);
        }

        // Hunter-only skills
        if (roles.get(sp.method_5667()) == PropHuntRole.HUNTER) {
            // During HIDING, hunter items fall through as field_5811 and no skill fires. Hunters
            // never reach the prop branch below.
            if (gamePhase != GamePhase.HUNTING) return class_1269.field_5811;

            if (stack.method_31574(class_1802.field_49098)) {
                // RADAR — find the nearest living prop and announce its distance.
                SkillCooldownService cd = ctx.services.getOrNull(
                        SkillCooldownService.class);
                if (cd != null && cd.isOnCooldown(sp.method_5667(), "radar")) {
                    // Milliseconds are rounded up to whole seconds: 1001 → 2, 1000 → 1, 1 → 1, so
                    // the message never shows 0 while the cooldown is still running.
                    long remainingSec = (cd.remainingMillis(sp.method_5667(), "radar") + 999) / 1000;
                    sp.method_7353(class_2561.method_43470(
                            "§7Radar bekleme süresi: §e" + remainingSec + "s"), true);
                    return class_1269.field_5814;
                }
                // Find nearest living prop in same world.
                class_3222 nearest = null;
                double nearestDistSq = Double.MAX_VALUE;
                for (Map.Entry<UUID, PropHuntRole> e : roles.entrySet()) {
                    if (e.getValue() != PropHuntRole.PROP) continue;
                    class_3222 prop =
                            ctx.server.method_3760().method_14602(e.getKey());
                    if (prop == null) continue;
                    // Only props in the hunter's own world count. Offline props are skipped.
                    if (prop.method_51469() != sp.method_51469()) continue;
                    double d = sp.method_5858(prop);
                    if (d < nearestDistSq) {
                        nearestDistSq = d;
                        nearest = prop;
                    }
                }
                if (nearest == null) {
                    sp.method_7353(class_2561.method_43470("§7Etrafta hayatta prop yok!"), true);
                } else {
                    // Distance is the square root of the squared distance, rounded: 30.25 → 5.5 →
                    // 6 blocks.
                    int blocks = (int) Math.round(Math.sqrt(nearestDistSq));
                    sp.method_7353(class_2561.method_43470(
                            "§bEn yakın prop §a~" + blocks + " §bblok uzakta!"), true);
                }
                // The cooldown is armed even when no prop was found.
                if (cd != null) {
                    cd.set(sp.method_5667(), "radar", config.radarCooldownSeconds * 1000L);
                }
                return class_1269.field_5814;
            }

            if (stack.method_31574(class_1802.field_8251)) {
                // KAMUFLAJ — remove the hunter's glowing and pause the
                // per-tick glowing refresh for N seconds.
                SkillCooldownService cd = ctx.services.getOrNull(
                        SkillCooldownService.class);
                if (cd != null && cd.isOnCooldown(sp.method_5667(), "compass")) {
                    long remainingSec = (cd.remainingMillis(sp.method_5667(), "compass") + 999) / 1000;
                    sp.method_7353(class_2561.method_43470(
                            "§7Kamuflaj bekleme süresi: §e" + remainingSec + "s"), true);
                    return class_1269.field_5814;
                }
                int offSeconds = config.hunterGlowDurationSeconds;
                sp.method_6016(class_1294.field_5912);       // clear existing glowing
                // The countdown is consumed by applyHunterGlowTick. For example, 5 seconds → 100
                // ticks.
                hunterGlowOffTicksRemaining.put(sp.method_5667(), offSeconds * 20);
                sp.method_7353(class_2561.method_43470(
                        "§dKamuflaj aktif: §e" + offSeconds + " §dsaniye görünmezsin"), true);
                if (cd != null) {
                    cd.set(sp.method_5667(), "compass", config.hunterGlowCooldownSeconds * 1000L);
                }
                return class_1269.field_5814;
            }

            return class_1269.field_5811;
        }

        // Prop-only skills
        if (roles.get(sp.method_5667()) != PropHuntRole.PROP) {
            return class_1269.field_5811;
        }

        if (stack.method_31574(class_1802.field_16315)) {
            MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
            if (morph != null && !morph.taunt(sp)) {
                sp.method_7353(class_2561.method_43470("§7Alay bekleme süresinde..."), true);
            }
            return class_1269.field_5814;
        }

        if (stack.method_31574(class_1802.field_8894)) {              // blaze_rod
            MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
            if (morph == null) return class_1269.field_5811;
            // Morphing happens via AttackBlockCallback, so right-clicking here only reverts a prop
            // that is already morphed.
            if (!morph.isMorphed(sp)) {
                // Nothing to revert; morphing itself goes through AttackBlockCallback.
                return class_1269.field_5811;
            }
            boolean ok = morph.unmorph(sp);
            sp.method_7353(class_2561.method_43470(
                    ok ? "§7Normal forma döndün" : "§cBuradan dönüşemezsin"), true);
            return class_1269.field_5814;
        }

        if (stack.method_31574(class_1802.field_8543)) {             // snowball projectile
            return guardThrowable(sp, "snowball", config.snowballCooldownSeconds, "Kar topu");
        }

        if (stack.method_31574(class_1802.field_8803)) {             // egg projectile
            return guardThrowable(sp, "egg", config.eggCooldownSeconds, "Yumurta");
        }

        return class_1269.field_5811;
    }

    /**
     * Cooldown guard for vanilla projectile items (snowball / egg).
     *
     * <p>If the skill is on cooldown, the click is consumed and the
     * player is told how long is left; otherwise the cooldown starts and
     * the throw goes through. Without a cooldown service every throw is
     * allowed.
     */
    private class_1269 guardThrowable(class_3222 sp, String skill, int cooldownSeconds, String itemName) {
        SkillCooldownService cd = ctx.services.getOrNull(
                SkillCooldownService.class);
        // Without a cooldown service every throw is allowed.
        if (cd == null) return class_1269.field_5811;
        if (cd.isOnCooldown(sp.method_5667(), skill)) {
            long remainingSec = (cd.remainingMillis(sp.method_5667(), skill) + 999) / 1000;
            sp.method_7353(class_2561.method_43470(
                    "§7" + itemName + " bekleme süresi: §e" + remainingSec + "s"), true);
            return class_1269.field_5814;   // consume click, no throw
        }
        // Start the cooldown and let the throw go through.
        cd.set(sp.method_5667(), skill, cooldownSeconds * 1000L);
        return class_1269.field_5811;
    }

    private class_1269 triggerLeave(class_3222 sp) {
        sp.method_7353(class_2561.method_43470("§cMaçtan ayrılıyorsun..."), false);
        SessionRegistry sessions = ctx.services.getOrNull(
                SessionRegistry.class);
        if (sessions != null) {
            // With no SessionRegistry nothing happens, but the click is still consumed.
            PlayerSession session = sessions.getOrCreate(sp);
            onPlayerLeave(session);
        }
        return class_1269.field_5814;
    }

    // ---------------------------------------------------------------------
    //  AttackBlockCallback / AttackEntityCallback entry points
    // ---------------------------------------------------------------------

    private class_1269 handleAttackBlock(class_3222 sp,
                                         class_1937 world,
                                         class_1268 hand,
                                         class_2338 pos,
                                         class_2350 direction) {
        if (stopping) return class_1269.field_5811;
        PropHuntRole role = roles.get(sp.method_5667());

        if (role == PropHuntRole.PROP) {
            class_1799 stack = sp.method_5998(hand);
            // Morphing needs the blaze rod. A prop's other left-clicks pass through.
            if (stack.method_31574(class_1802.field_8894)) {           // blaze rod
                return propMorphFromBlazeRod(sp, world, pos);
            }
            return class_1269.field_5811;
        }

        if (role == PropHuntRole.HUNTER) {
            if (gamePhase != GamePhase.HUNTING) return class_1269.field_5811;
            // Hunters pay for hitting blocks. Cancel the
            // break + deal 0.5 hearts so spam has a cost.
            applySpamPenalty(sp);
            return class_1269.field_5814;
        }

        return class_1269.field_5811;
    }

    private class_1269 propMorphFromBlazeRod(class_3222 sp,
                                             class_1937 world,
                                             class_2338 pos) {
        class_2680 target = world.method_8320(pos);
        // The blacklist is checked before the engine lookup, so a blacklisted block is refused and
        // the click consumed even when no morph engine is registered.
        if (MorphBlacklist.isBlacklisted(target)) {
            sp.method_7353(class_2561.method_43470(
                    "§cBu bloğa dönüşemezsin!"), true);
            return class_1269.field_5814;
        }
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        if (morph == null) return class_1269.field_5811;
        // A new morph starts with no outline.
        morph.morphAsBlock(sp, target, OUTLINE_NONE);
        sp.method_7353(class_2561.method_43470(
                "§e" + target.method_26204().method_9518().getString() +
                        " §aolarak gizlendin"), true);
        return class_1269.field_5814;
    }

    private class_1269 handleAttackEntity(class_3222 sa,
                                          class_1937 world,
                                          class_1268 hand,
                                          class_1297 victim,
                                          class_3966 hit) {
        if (stopping) return class_1269.field_5811;
        // Only hunters in HUNTING, hitting an entity whose role is PROP, trigger the hit logic.
        // Every other attack keeps vanilla handling.
        if (roles.get(sa.method_5667()) != PropHuntRole.HUNTER) return class_1269.field_5811;
        if (gamePhase != GamePhase.HUNTING) return class_1269.field_5811;

        if (victim instanceof class_3222 sv) {
            if (roles.get(sv.method_5667()) != PropHuntRole.PROP) {
                return class_1269.field_5811;
            }
            applyHunterHit(sa, sv);
            return class_1269.field_5814;               // CANCEL normal damage
        }
        return class_1269.field_5811;
    }

    /**
     * Hunter left-clicked a block. Apply the
     * {@link #HUNTER_SPAM_DAMAGE spam penalty}; if that would drop the
     * hunter to zero health they are knocked out to spectator instead.
     */
    private void applySpamPenalty(class_3222 hunter) {
        // The penalty is checked before any damage is dealt. At 1.0 health, 1.0 − 1.0 = 0, so the
        // hunter is turned into a spectator instead of being hurt, and vanilla death never happens
        // for this cause.
        float newHealth = hunter.method_6032() - HUNTER_SPAM_DAMAGE;
        if (newHealth <= 0f) {
            markSpectator(hunter);
            ctx.arena.broadcast(class_2561.method_43470(
                    "§7" + hunter.method_5477().getString() +
                            " §ckendini spam-tıklayarak nakavt etti."));
            checkWinCondition();
            return;
        }
        class_3218 world = hunter.method_51469();
        // Reached only when at least one health point remains after the hit. Each click costs
        // HUNTER_SPAM_DAMAGE (1.0).
        hunter.method_64397(world, world.method_48963().method_48830(), HUNTER_SPAM_DAMAGE);
        hunter.method_7353(class_2561.method_43470(
                "§c-½♥ §7Bloklara spam yapma!"), true);
    }

    /**
     * Cooldown-enforced combat: a single hunter-hit increments the
     * prop's hit counter. Once the counter hits {@code hitsToCatch} the
     * prop is eliminated. Cooldown is re-armed on every landed hit.
     */
    private void applyHunterHit(class_3222 hunter, class_3222 prop) {
        SkillCooldownService cd = ctx.services.getOrNull(
                SkillCooldownService.class);
        // Without a cooldown service there is no hit counting at all: every hunter hit on a prop
        // eliminates it outright.
        if (cd == null) {
            ctx.log.warn("SkillCooldownService missing — applying one-shot elimination fallback");
            eliminateProp(hunter, prop);
            return;
        }
        if (cd.isOnCooldown(hunter.method_5667(), "attack")) return;

        // The cooldown is armed before the hit is counted, so only hits outside the
        // attackCooldownMillis window add to the counter. A hit inside the window still returns
        // field_5814 in the caller, so it cancels normal damage and changes nothing.
        cd.set(hunter.method_5667(), "attack", config.attackCooldownMillis);

        int newCount = hitTracker.registerHit(prop.method_5667());
        // With hitsToCatch = 3, the third landed hit eliminates. The counter is reset first so
        // nothing carries over if the same UUID takes part in later tracking. The colour and
        // message code below runs only for non-fatal hits.
        if (newCount >= hitTracker.hitsToCatch()) {
            hitTracker.reset(prop.method_5667());
            eliminateProp(hunter, prop);
            return;
        }

        // Hit feedback: briefly tint the prop's morph block red.
        // The reveal pass skips props in this set for the feedback window.
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        if (morph != null && morph.registry().isMorphed(prop.method_5667())) {
            UUID propUuid = prop.method_5667();
            // Entering this set makes triggerReveal skip the prop and makes clearReveal leave its
            // colour alone until the scheduled revert below removes it.
            propsWithActiveHitGlow.add(propUuid);
            try {
                morph.registry().setTeamColor(prop, 0xFFFF0000);      // red
            } catch (Throwable t) {
                ctx.log.warn("hit-glow setTeamColor failed for {}", propUuid, t);
            }

            // Scheduled: revert to no outline, hitGlowTicks after the latest hit.
            TaskHandle earlier = hitGlowReverts.put(propUuid, ctx.scheduler.runLater(config.hitGlowTicks, () -> {
                propsWithActiveHitGlow.remove(propUuid);
                class_3222 p = ctx.server.method_3760().method_14602(propUuid);
                if (p == null) return;
                // Only touch the colour while the prop is still morphed.
                MorphEngine m = ctx.services.getOrNull(MorphEngine.class);
                if (m == null) return;
                if (!m.registry().isMorphed(propUuid)) return;
                try {
                    m.registry().setTeamColor(p, OUTLINE_NONE);
                } catch (Throwable t) {
                    ctx.log.warn("hit-glow revert failed for {}", propUuid, t);
                }
            }));
            if (earlier != null) earlier.cancel();
        }

        // Feedback to attacker + prop.
        int remaining = hitTracker.remainingHits(prop.method_5667());
        try {
            prop.method_7353(class_2561.method_43470("§cVuruldun! ")
                    .method_10852(class_2561.method_43470(remaining + " vuruş kaldı.")
                            .method_27692(class_124.field_1061)), true);
            hunter.method_7353(class_2561.method_43470(prop.method_5477().getString())
                    .method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(" — " + newCount + "/" + hitTracker.hitsToCatch())
                            .method_27692(class_124.field_1065)), true);
        } catch (Throwable t) {
            ctx.log.warn("hit feedback message failed", t);
        }
    }

    private void eliminateProp(class_3222 hunter, class_3222 prop) {
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        // Unmorphing happens before markSpectator clears the inventory and switches the game mode.
        if (morph != null) morph.forceUnmorph(prop);

        // Reward tracking — drives awardRewards.
        huntsByHunter.merge(hunter.method_5667(), 1, Integer::sum);

        ctx.arena.broadcast(class_2561.method_43470("§c§l✘ §r§7"
                + hunter.method_5477().getString() + " §r§e" + prop.method_5477().getString()
                + " §rprop'u eledi"));

        // The win check runs after the role change, so the eliminated prop no longer counts as
        // alive.
        markSpectator(prop);
        checkWinCondition();
    }

    private void markSpectator(class_3222 player) {
        // The player stays in roles as SPECTATOR, so hunger pinning and onStop cleanup still cover
        // them, while role checks everywhere else treat them as out.
        roles.put(player.method_5667(), PropHuntRole.SPECTATOR);
        // Release the global callback slot immediately so the player
        // can't still trigger hunter/prop skills while spectating.
        PLAYER_TO_GAME.remove(player.method_5667(), this);
        player.method_31548().method_5448();
        player.method_6033(player.method_6063());
        player.method_7336(class_1934.field_9219);  // SPECTATOR
    }

    /**
     * Force-leave callback invoked by
     * {@link net.belrorex.engine.session.ForceLeaveRegistry}. Announces the
     * departure, turns the player into a spectator so win conditions
     * update, and re-checks the win condition.
     */
    private void handleForceLeave(UUID uuid) {
        PropHuntRole role = roles.get(uuid);
        // Unknown UUIDs and players who are already spectators return early, so a repeated
        // force-leave announces and re-checks nothing.
        if (role == null || role == PropHuntRole.SPECTATOR) return;
        class_3222 p = ctx.server.method_3760().method_14602(uuid);
        String displayName = (p != null)
                ? p.method_5477().getString()
                : uuid.toString().substring(0, 8);
        try {
            ctx.arena.broadcast(class_2561.method_43470(
                    "§7" + displayName + " §coyundan ayrıldı."));
        } catch (Throwable ignored) {}
        if (p != null) {
            MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
            if (morph != null && role == PropHuntRole.PROP) {
                try { morph.forceUnmorph(p); } catch (Throwable ignored) {}
            }
            markSpectator(p);      // role + callback-slot release
        } else {
            // Disconnected — mark the record + release the slot directly.
            roles.put(uuid, PropHuntRole.SPECTATOR);
            PLAYER_TO_GAME.remove(uuid, this);
        }
        checkWinCondition();
    }

    private void checkWinCondition() {
        // onStop sets stopping before its cleanup loop, so a win check triggered during teardown
        // cannot call stop a second time.
        if (stopping) return;
        int props = 0, hunters = 0;
        for (PropHuntRole r : roles.values()) {
            if (r == PropHuntRole.PROP)        props++;
            else if (r == PropHuntRole.HUNTER) hunters++;
        }
        // Props are checked before hunters, so a roster with neither left (for example, everyone
        // became a spectator) is scored as a hunter victory. Spectators count for neither side.
        if (props == 0) {
            declareWinner(PropHuntRole.HUNTER);
            stop(EndReason.VICTORY);
        } else if (hunters == 0) {
            declareWinner(PropHuntRole.PROP);
            stop(EndReason.VICTORY);
        }
    }

    private void declareWinner(PropHuntRole team) {
        // First decision wins. If checkWinCondition already named hunters, a later TIMEOUT on the
        // same tick cannot overwrite them with props. onEnding and awardRewards read whatever was
        // set first.
        if (winningTeam != null) return;   // already decided
        this.winningTeam = team;
    }

    // ---------------------------------------------------------------------
    //  MatchScoreboardSource impl
    // ---------------------------------------------------------------------

    @Override @NotNull
    public BoardTemplate render(@NotNull MinecraftServer server,
                                @NotNull class_3222 viewer) {
        MatchSnapshot snap = snapshot();
        return ProphuntScoreboard.render(server,
                snap.phase(), snap.secondsRemaining(),
                snap.hunters(), snap.aliveProps());
    }

    // ---------------------------------------------------------------------
    //  Scoreboard lifecycle helpers
    // ---------------------------------------------------------------------

    /**
     * Apply the match-scoped scoreboard. Swallows orchestrator failures
     * so a scoreboard bug can't block match setup.
     */
    private void notifyMatchEnter(class_3222 player) {
        try {
            ScoreboardOrchestrator orch =
                    ctx.services.getOrNull(ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchEnter(player, this);
        } catch (Throwable t) {
            ctx.log.warn("ScoreboardOrchestrator.onMatchEnter failed for {}",
                    player.method_5667(), t);
        }
    }

    /**
     * Inverse of {@link #notifyMatchEnter}: hand the player's
     * scoreboard back to the hub state. Used from participant cleanup.
     */
    private void notifyMatchExit(class_3222 player) {
        try {
            ScoreboardOrchestrator orch =
                    ctx.services.getOrNull(ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchExit(player);
        } catch (Throwable t) {
            ctx.log.warn("ScoreboardOrchestrator.onMatchExit failed for {}",
                    player.method_5667(), t);
        }
    }

    /**
     * Match exit for a player who has disconnected — they aren't online
     * to receive a sidebar push, so only the UUID is passed on.
     */
    private void notifyMatchExitByUuid(UUID uuid) {
        try {
            ScoreboardOrchestrator orch =
                    ctx.services.getOrNull(ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchExit(uuid);
        } catch (Throwable t) {
            ctx.log.warn("ScoreboardOrchestrator.onMatchExit(UUID) failed for {}", uuid, t);
        }
    }

    // --- scoreboard team helpers ---------------------------------------

    /**
     * Add the given player name to the "nopush" scoreboard team,
     * creating it if it does not yet exist. Setting
     * {@code collisionRule=NEVER} means players on this team never push
     * each other.
     *
     * <p>The team is never removed between matches: having a team present
     * but empty is harmless.
     */
    private static void assignToMatchTeam(MinecraftServer server,
                                          String holderName) {
        try {
            class_269 scoreboard = server.method_3845();
            // The team is looked up by name and created only if missing. collisionRule is set only
            // when the team is created.
            class_268 team = scoreboard.method_1153(MATCH_TEAM_NAME);
            if (team == null) {
                team = scoreboard.method_1171(MATCH_TEAM_NAME);
                // Disable entity collisions between teammates.
                team.method_1145(class_270.class_271.field_1435);
                LOG.info("Created scoreboard team '{}' with collisionRule=NEVER",
                        MATCH_TEAM_NAME);
            }
            scoreboard.method_1172(holderName, team);
        } catch (Throwable t) {
            LOG.warn("Failed to add '{}' to match-team — players may push each other",
                    holderName, t);
        }
    }

    /**
     * Remove the player from the match team so collision rules return
     * to default behaviour once they leave the match.
     */
    private static void removeFromMatchTeam(MinecraftServer server,
                                            String holderName) {
        try {
            class_269 scoreboard = server.method_3845();
            class_268 team = scoreboard.method_1153(MATCH_TEAM_NAME);
            if (team == null) return;
            // Removal happens only while the player is on this exact team, so players moved to
            // another team are left alone.
            if (scoreboard.method_1164(holderName) == team) {
                scoreboard.method_1157(holderName, team);
            }
        } catch (Throwable t) {
            LOG.warn("Failed to remove '{}' from match-team", holderName, t);
        }
    }

    /**
     * Static entry point — routes a projectile collision to the
     * active match (by owning player UUID) and dispatches the hit
     * via the instance method. Only projectiles thrown by props are
     * handled.
     *
     * <ul>
     *   <li><b>Snowball → Hunter</b>: blindness. Other targets → no-op.</li>
     *   <li><b>Egg</b>: teleport thrower to the collision point and
     *       reset their fall distance.</li>
     * </ul>
     */
    public static void routeProjectileCollision(class_1676 proj, class_239 hit) {
        class_1297 owner = proj.method_24921();
        if (owner instanceof class_3222 ownerPlayer) {
            PropHuntGame game = PLAYER_TO_GAME.get(ownerPlayer.method_5667());
            if (game == null) return;
            // Only props' projectiles are handled, and only for players still indexed to a game.
            if (game.roles.get(ownerPlayer.method_5667()) != PropHuntRole.PROP) return;
            game.handleProjectileCollision(proj, ownerPlayer, hit);
        }
    }

    private void handleProjectileCollision(class_1676 proj, class_3222 owner, class_239 hit) {
        if (proj instanceof class_1680) {        // Snowball
            handleSnowballHit(owner, hit);
        } else if (proj instanceof class_1681) { // EggEntity
            handleEggLanding(owner, proj, hit);
        }
        // Other projectiles are ignored.
    }

    /**
     * Snowball hitting a hunter blinds them for 5 seconds and notifies
     * both sides. Hits on anything else are ignored.
     */
    private void handleSnowballHit(class_3222 thrower, class_239 hit) {
        // The hit type is checked before the cast, so block hits and misses are ignored.
        if (hit.method_17783() != class_239.class_240.field_1331) return;
        if (!(hit instanceof class_3966 ehit))                return;
        if (!(ehit.method_17782() instanceof class_3222 victim)) return;

        // Snowball only affects hunters.
        if (roles.get(victim.method_5667()) != PropHuntRole.HUNTER) return;

        try {
            victim.method_6092(new class_1293(
                    class_1294.field_5919,
                    100,
                    0,    // amplifier
                    false,
                    false,
                    true));
            victim.method_7353(class_2561.method_43470("§cKör oldun!"), true);
            thrower.method_7353(class_2561.method_43470("§a")
                    .method_10852(victim.method_5477())
                    .method_10852(class_2561.method_43470("§a'ı kör ettin!")), true);
        } catch (Throwable t) {
            ctx.log.warn("snowball blindness apply failed", t);
        }
    }

    private void handleEggLanding(class_3222 thrower, class_1676 proj, class_239 hit) {
        class_243 landPos = hit.method_17784();
        if (landPos == null) {
            // No hit position — fall back to the projectile's own position.
            landPos = new class_243(proj.method_23317(), proj.method_23318(), proj.method_23321());
        }
        try {
            class_3218 world = thrower.method_51469();
            // The thrower keeps their own yaw and pitch and stays in their current world.
            thrower.method_48105(world, landPos.field_1352, landPos.field_1351, landPos.field_1350,
                    Set.of(), thrower.method_36454(), thrower.method_36455(), false);
            // Clear accumulated fall distance so the landing at the thrower's
            // new location isn't treated as a long fall.
            thrower.field_6017 = 0f;
            thrower.method_7353(class_2561.method_43470("§aIşınlandın!"), true);
        } catch (Throwable t) {
            ctx.log.warn("egg teleport failed for {}", thrower.method_5667(), t);
        }
    }

    // ---------------------------------------------------------------------
    //  Item-restock guarantee
    // ---------------------------------------------------------------------

    private int restockTickCounter = 0;
    private static final int RESTOCK_INTERVAL_TICKS = 20;   // once per second

    private void tickSkillItemRestock() {
        restockTickCounter++;
        // With RESTOCK_INTERVAL_TICKS = 20, the loop body runs every 20th tick.
        if (restockTickCounter < RESTOCK_INTERVAL_TICKS) return;
        restockTickCounter = 0;

        SkillCooldownService cd = ctx.services.getOrNull(
                SkillCooldownService.class);

        for (Map.Entry<UUID, PropHuntRole> entry : roles.entrySet()) {
            if (entry.getValue() != PropHuntRole.PROP) continue;
            class_3222 prop = ctx.server.method_3760().method_14602(entry.getKey());
            if (prop == null) continue;

            // Snowball — slot 2
            if (cd == null || !cd.isOnCooldown(prop.method_5667(), "snowball")) {
                class_1799 current = prop.method_31548().method_5438(2);
                // Replaced when the slot holds a different item or fewer than 16, which also
                // restores the custom name.
                if (!current.method_31574(class_1802.field_8543) || current.method_7947() < 16) {
                    class_1799 s = new class_1799(
                            class_1802.field_8543, 16);
                    s.method_57379(class_9334.field_49631,
                            class_2561.method_43470("Kör Edici Kar Topu").method_27692(class_124.field_1075));
                    prop.method_31548().method_5447(2, s);
                }
            }
            // Egg — slot 3
            if (cd == null || !cd.isOnCooldown(prop.method_5667(), "egg")) {
                class_1799 current = prop.method_31548().method_5438(3);
                if (!current.method_31574(class_1802.field_8803) || current.method_7947() < 16) {
                    class_1799 e = new class_1799(
                            class_1802.field_8803, 16);
                    e.method_57379(class_9334.field_49631,
                            class_2561.method_43470("Işınlanma Yumurtası").method_27692(class_124.field_1060));
                    prop.method_31548().method_5447(3, e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    //  Reveal pass (HUNTING phase only)
    // ---------------------------------------------------------------------

    /**
     * Every {@code revealIntervalSeconds} during HUNTING, trigger a
     * reveal of all morphed props.
     */
    private void tickReveal() {
        if (gamePhase != GamePhase.HUNTING) {
            // The counter is held at 0 outside HUNTING, so the first reveal comes one full
            // interval after hunting starts. For example, 30 seconds → 600 ticks.
            revealTickCounter = 0;
            return;
        }
        revealTickCounter++;
        int triggerTicks = config.revealIntervalSeconds * 20;
        if (revealTickCounter < triggerTicks) return;
        revealTickCounter = 0;
        triggerReveal();
    }

    /**
     * Paint EVERY morphed (and not hit-glowing) prop with a reveal
     * colour and tell the props and every hunter. After
     * {@code revealDurationSeconds} a scheduled revert clears them all
     * (unless they also got hit in that window, in which case the hit
     * tint takes over).
     */
    private void triggerReveal() {
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        if (morph == null) return;

        int revealedCount = 0;
        // Iterates a copy of the keys and reads each role again, so concurrent role changes don't
        // break the loop.
        for (UUID propUuid : new ArrayList<>(roles.keySet())) {
            if (roles.get(propUuid) != PropHuntRole.PROP) continue;
            // Skip props currently in hit-glow so we don't clobber that colour.
            if (propsWithActiveHitGlow.contains(propUuid)) continue;
            if (!morph.registry().isMorphed(propUuid)) continue;
            class_3222 prop = ctx.server.method_3760().method_14602(propUuid);
            if (prop == null) continue;

            try {
                morph.registry().setTeamColor(prop, -1);
            } catch (Throwable t) {
                ctx.log.warn("reveal setTeamColor failed for {}", propUuid, t);
            }
            propsActivelyRevealed.add(propUuid);
            revealedCount++;

            try {
                prop.method_7353(class_2561.method_43470("§c§l⚠ Görünür oldun! §r§7"
                        + config.revealDurationSeconds + " saniye dikkat!"), false);
            } catch (Throwable ignored) {}
        }

        // Hunters are told only when at least one prop was actually revealed.
        if (revealedCount > 0) {
            // Tell every hunter what is happening.
            for (UUID uuid : roles.keySet()) {
                if (roles.get(uuid) != PropHuntRole.HUNTER) continue;
                class_3222 hunter = ctx.server.method_3760().method_14602(uuid);
                if (hunter == null) continue;
                try {
                    hunter.method_7353(class_2561.method_43470("§e§l⚡ AÇIĞA ÇIKMA! §r§7Tüm proplar §a"
                            + config.revealDurationSeconds + " §7saniye görünür!"), false);
                } catch (Throwable ignored) {}
            }
        }

        // Revert after N seconds — scheduled unconditionally; clearReveal
        // simply finds nothing to clear if no prop was revealed.
        ctx.scheduler.runLater(config.revealDurationSeconds * 20, this::clearReveal);
    }

    /** Clear all reveal tints — but never wipe a prop whose hit-tint is still active. */
    private void clearReveal() {
        MorphEngine morph = ctx.services.getOrNull(MorphEngine.class);
        // The set is copied and emptied before the null-engine check, so it is emptied even when
        // no engine is registered.
        Set<UUID> snapshot = new HashSet<>(propsActivelyRevealed);
        propsActivelyRevealed.clear();
        if (morph == null) return;
        for (UUID propUuid : snapshot) {
            if (propsWithActiveHitGlow.contains(propUuid)) {
                // Hit-tint owns this prop's colour right now; don't
                // erase it.  Hit-tint's own scheduled revert will
                // clean up.
                continue;
            }
            class_3222 prop = ctx.server.method_3760().method_14602(propUuid);
            if (prop == null) continue;
            if (!morph.registry().isMorphed(propUuid)) continue;
            try {
                morph.registry().setTeamColor(prop, OUTLINE_NONE);   // back to "no glow"
            } catch (Throwable t) {
                ctx.log.warn("reveal-clear failed for {}", propUuid, t);
            }
        }
    }

    /**
     * Pin food level and saturation to 20 for every match participant
     * every tick.
     */
    private void tickHungerPin() {
        for (UUID uuid : roles.keySet()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            class_1702 hm = p.method_7344();
            // Values are written only when below 20. Spectators in roles are covered too.
            if (hm.method_7586() < 20) hm.method_7580(20);
            if (hm.method_7589() < 20.0f) hm.method_7581(20.0f);
        }
    }

    private void applyHunterGlowTick() {
        if (gamePhase != GamePhase.HUNTING) return;
        for (Map.Entry<UUID, PropHuntRole> e : roles.entrySet()) {
            if (e.getValue() != PropHuntRole.HUNTER) continue;
            UUID uuid = e.getKey();

            // While the hunter's camouflage window is running (from the
            // compass trigger), skip the glowing refresh and decrement
            // the counter. Once it hits zero, subsequent ticks restore
            // glowing.
            Integer offTicks = hunterGlowOffTicksRemaining.get(uuid);
            // Camouflage countdown: the counter drops once per HUNTING tick and the refresh is
            // skipped on every tick it is positive. With hunterGlowDurationSeconds = 5 the hunter
            // gets 100 ticks unrefreshed. On the tick the counter reaches 0 the entry is removed
            // but that tick is still skipped, so glowing returns on the following tick. The
            // counter never moves during HIDING or for non-hunters.
            if (offTicks != null && offTicks > 0) {
                int next = offTicks - 1;
                if (next <= 0) {
                    hunterGlowOffTicksRemaining.remove(uuid);
                } else {
                    hunterGlowOffTicksRemaining.put(uuid, next);
                }
                continue;
            }

            class_3222 hunter = ctx.server.method_3760().method_14602(uuid);
            if (hunter == null) continue;
            class_1293 existing = hunter.method_6112(class_1294.field_5912);
            // The effect is renewed to 60 only once fewer than 40 remain, so it is re-applied
            // about every 20 ticks instead of every tick. Camouflage in handleUseItem removes the effect
            // outright, so the refresh here must stay skipped for the whole window, or glowing
            // reappears within one tick.
            if (existing == null || existing.method_5584() < 40) {
                hunter.method_6092(new class_1293(class_1294.field_5912, 60, 0, false, false, false));
            }
        }
    }
}

package net.belrorex.modes.morphhunt;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1510;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.config.ConfigService;
import net.belrorex.engine.core.AbstractMinigame;
import net.belrorex.engine.core.EndReason;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.core.GameLifecycle;
import net.belrorex.engine.lobby.LobbyGuardConfig;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.engine.profile.ProfileUpdateEvent;
import net.belrorex.engine.profile.RewardBroadcast;
import net.belrorex.engine.profile.RewardConfig;
import net.belrorex.engine.session.ForceLeaveRegistry;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.skill.SkillCooldownService;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.MatchScoreboardSource;
import net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator;
import net.belrorex.morphhunt.MorphHuntConfig;
import net.belrorex.morphhunt.ability.impl.BlockMorphAbility;
import net.belrorex.morphhunt.ability.impl.ShrinkAbility;
import net.belrorex.morphhunt.gui.MorphHuntAbilitySelectionGui;

import org.jetbrains.annotations.Nullable;

/**
 * MorphHunt match runtime.
 *
 * <p>Phase progression:</p>
 * <pre>
 *   WAITING_TEAMS — players pick HUNTER / RUNNER before the match
 *   HUNTER_FREEZE — hunters are held in place while runners get a head start
 *   RUNNING      — combat live
 *   ENDING       — winner declared, fireworks, then the match stops
 * </pre>
 *
 * <p>Death-veto pattern: ALLOW_DEATH is cancelled, the player's health, hunger
 * and motion are restored, {@code livesRemaining} is decremented, and the player
 * is re-teleported to spawn. Eliminations are simulated by switching gamemode to
 * SPECTATOR.</p>
 *
 * <p>Concurrency: ConcurrentHashMap is used so iteration inside listeners
 * doesn't fall over if the game mutates the map.</p>
 */
public final class MorphHuntGame extends AbstractMinigame implements MatchScoreboardSource {

    // ── Static cross-game plumbing ─────────────────────────────────────────
    private static final AtomicBoolean LISTENERS_INSTALLED = new AtomicBoolean(false);
    /** UUID → game owning that player. Cleared on stop. */
    private static final Map<UUID, MorphHuntGame> PLAYER_TO_GAME = new ConcurrentHashMap<>();

    // ── Per-instance state ────────────────────────────────────────────────
    private final MorphHuntConfig config;
    private final Map<UUID, MorphHuntTeam>  teams          = new ConcurrentHashMap<>();
    private final Map<UUID, Integer>        livesRemaining = new ConcurrentHashMap<>();
    private final Map<UUID, class_243>   hunterFreezeAnchors = new ConcurrentHashMap<>();
    /** Per-player kill counter (non-friendly-fire, attacker team != victim team). */
    private final Map<UUID, Integer>        killsByPlayer  = new ConcurrentHashMap<>();
    private int hunterStartCount;
    private int runnerStartCount;

    private @Nullable MorphHuntDimensions     dims;
    private @Nullable MorphHuntCompassTracker compassTracker;

    private MorphHuntPhase  phase               = MorphHuntPhase.WAITING_TEAMS;
    private int             phaseTicksRemaining = 0;
    private @Nullable MorphHuntTeam winningTeam = null;
    private boolean         rewardsAwarded      = false;
    private boolean         closingFired        = false;

    /** Number of blocks above a spawn candidate that must be open to the sky. */
    private static final int SKY_ACCESS_HEIGHT = 30;

    public MorphHuntGame(GameContext ctx, MorphHuntConfig config) {
        super(ctx);
        this.config = config;
    }

    // =======================================================================
    // AbstractMinigame lifecycle
    // =======================================================================

    @Override
    protected void onStart() {
        ctx.log.info("MorphHunt[{}] onStart — {} players, hunterLives={} runnerLives={}",
                ctx.instanceId, participants().size(),
                config.hunterDeathLives, config.runnerDeathLives);

        // 1. Resolve dims — pre-gen takes priority, fresh gen is a fallback.
        MorphHuntDimensions pregen = MorphHuntPregenManager.consumePregen();
        // A pre-generated set is used when one exists. Otherwise generation starts here, and
        // startMatch waits for it.
        if (pregen != null) {
            this.dims = pregen;
            ctx.log.info("MorphHunt[{}] using pre-generated dims", ctx.instanceId);
        } else {
            this.dims = new MorphHuntDimensions(ctx.instanceId.toString());
            this.dims.startGeneration(ctx.server);
            ctx.log.info("MorphHunt[{}] no pregen available — fresh gen at onStart", ctx.instanceId);
        }

        // 2. Apply any pending pre-match selections, then assign UNDECIDED players.
        MorphHuntTeamSelector selector = MorphHuntTeamSelector.get();
        for (UUID uuid : participants()) {
            MorphHuntTeam pre = selector.getPendingTeam(uuid);
            // Every participant gets a teams entry here, so the later loops cover everyone, even
            // players who are offline right now.
            teams.put(uuid, pre != null ? pre : MorphHuntTeam.UNDECIDED);
            // The mapping is made before the listeners are installed, so their first events can
            // already find this game.
            PLAYER_TO_GAME.put(uuid, this);
            // Remove compass — no longer needed (auto-assignment happens below).
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p != null) MorphHuntTeamSelector.removeCompass(p);
        }
        selector.clearPendingFor(participants());

        // 3. Install global listeners (idempotent).
        installListenersOnce();

        // 4. Force-leave hook so leaving mid-match eliminates the player.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            for (UUID uuid : participants()) {
                // The hook is registered for every participant before auto-assignment. A leave at
                // any point after this goes through handleForceLeave.
                forceLeave.register(uuid, (u, reason) -> handleForceLeave(u));
            }
        }

        // 5. Auto-assign remaining UNDECIDED players — no compass / GUI selection needed.
        autoAssignTeams();

        // 6. Guarantee at least one runner (safety net for extreme cases).
        ensureAtLeastOneRunner();

        // 7. Scoreboard switch.
        ScoreboardOrchestrator orch = ctx.services.getOrNull(ScoreboardOrchestrator.class);
        if (orch != null) {
            for (UUID uuid : participants()) {
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p == null) continue;
                try { orch.onMatchEnter(p, this); }
                catch (Throwable t) { ctx.log.warn("ScoreboardOrchestrator.onMatchEnter failed for {}", uuid, t); }
            }
        }

        broadcast(class_2561.method_43470("§6§l═══ MORPH HUNT ═══")
                .method_27695(class_124.field_1065, class_124.field_1067));
        broadcast(class_2561.method_43470(
                "§7Takımlar: §cHunter §f" + hunterCount()
                        + " §7| §aRunner §f" + runnerCount()));

        startMatch();
    }

    @Override
    protected void onTick() {
        switch (phase) {
            // The counter drops before the tick handler runs, so the handler sees the remaining
            // ticks after this tick.
            case HUNTER_FREEZE -> { phaseTicksRemaining--; tickHunterFreeze(); }
            case RUNNING -> {
                if (compassTracker != null) compassTracker.tick();
                tickShrinkExpiry();
                tickBlockMorphExpiry();
            }
            case ENDING        -> { phaseTicksRemaining--; tickEnding(); }
            default -> {}
        }
    }

    // =======================================================================
    // WAITING_TEAMS
    // =======================================================================

    /**
     * Assigns {@link MorphHuntTeam#HUNTER} to any player who hasn't committed
     * to a team. Players who already picked a team are left alone.
     */
    private void autoAssignTeams() {
        for (var entry : teams.entrySet()) {
            if (entry.getValue() == MorphHuntTeam.UNDECIDED) {
                entry.setValue(MorphHuntTeam.HUNTER);
                class_3222 p = ctx.server.method_3760().method_14602(entry.getKey());
                if (p != null) p.method_7353(
                        class_2561.method_43470("§cKarar vermedin — Hunter takımına atandın."), false);
            }
        }
    }

    /**
     * Safety net: if no player ended up as RUNNER, a random hunter is moved
     * to the runner team.
     */
    private void ensureAtLeastOneRunner() {
        boolean hasRunner = teams.values().stream().anyMatch(t -> t == MorphHuntTeam.RUNNER);
        if (hasRunner) return;
        List<UUID> hunters = teams.entrySet().stream()
                .filter(e -> e.getValue() == MorphHuntTeam.HUNTER)
                .map(Map.Entry::getKey)
                .toList();
        // With no hunters either, nothing changes and the match starts with no runner.
        if (hunters.isEmpty()) return;
        // One player is picked uniformly at random from the hunters.
        UUID chosen = hunters.get(new java.util.Random().nextInt(hunters.size()));
        teams.put(chosen, MorphHuntTeam.RUNNER);
        class_3222 p = ctx.server.method_3760().method_14602(chosen);
        if (p != null) p.method_7353(
                class_2561.method_43470("§a§lRastgele Runner olarak seçildin!"), false);
    }

    // =======================================================================
    // STARTING — wait for dims, then teleport every player
    // =======================================================================

    private void startMatch() {
        if (dims == null) {
            ctx.log.error("MorphHunt[{}] dims null at startMatch — aborting", ctx.instanceId);
            stop(EndReason.ERROR);
            return;
        }
        // If the dims are already ready, the match starts in the same tick. Otherwise players wait
        // as spectators.
        if (dims.isReady()) {
            actualStartMatch();
            return;
        }
        // Hold players in spectator until dims land.
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            try { p.method_7336(class_1934.field_9219); }
            catch (Throwable t) { ctx.log.warn("Spectator switch failed for {}", uuid, t); }
            p.method_7353(class_2561.method_43470("§eD\u00fcnya haz\u0131rlan\u0131yor..."), true);
        }
        // whenComplete may run on whichever thread completed the future. The work is moved to the
        // server thread before it touches players or game state.
        dims.ready().whenComplete((v, err) -> ctx.server.execute(() -> {
            // A match stopped while its worlds were being prepared stays ended.
            if (phase() != GameLifecycle.STARTING) return;
            if (err != null) {
                ctx.log.error("MorphHunt[{}] dim gen failed; aborting", ctx.instanceId, err);
                stop(EndReason.ERROR);
                return;
            }
            actualStartMatch();
        }));
    }

    private void actualStartMatch() {
        // Capture starting team counts.
        hunterStartCount = (int) teams.values().stream().filter(t -> t == MorphHuntTeam.HUNTER).count();
        runnerStartCount = (int) teams.values().stream().filter(t -> t == MorphHuntTeam.RUNNER).count();

        // Initialize lives per team.
        for (var entry : teams.entrySet()) {
            // Any team other than HUNTER, UNDECIDED included, gets the runner life count.
            int max = (entry.getValue() == MorphHuntTeam.HUNTER)
                    ? config.hunterDeathLives
                    : config.runnerDeathLives;
            livesRemaining.put(entry.getKey(), max);
        }

        // Remove leftover compass from lobby (guard so it can't be picked up again).
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p != null) MorphHuntTeamSelector.removeCompass(p);
        }

        // Players must be spawned before the freeze effects and anchors are set, so each anchor is
        // the hunter's spawn point.
        spawnAllPlayers();

        // Freeze hunters with effects for the freeze duration.
        int freezeDurTicks = config.hunterFreezeSeconds * 20;
        for (var entry : teams.entrySet()) {
            if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
            class_3222 h = ctx.server.method_3760().method_14602(entry.getKey());
            if (h == null) continue;
            // Slowness 7 and a huge Jump Boost amplifier keep hunters in place.
            h.method_6092(new class_1293(class_1294.field_5909, freezeDurTicks, 6, false, false, false));
            h.method_6092(new class_1293(class_1294.field_5913, freezeDurTicks, 200, false, false, false));
            h.method_6092(new class_1293(class_1294.field_5923, freezeDurTicks, 0, false, false, false));
            // Anchor pos for tickHunterFreeze's drift detector.
            hunterFreezeAnchors.put(h.method_5667(), h.method_73189());
        }

        distributeHunterAbilities();
        openSelectionGuis();

        // Compass for hunters (given to alive hunters at freeze end).
        compassTracker = new MorphHuntCompassTracker(this);

        phase = MorphHuntPhase.HUNTER_FREEZE;
        // This must match freezeDurTicks so the effects and the anchor lock end together.
        phaseTicksRemaining = config.hunterFreezeSeconds * 20;

        broadcast(class_2561.method_43470("§6§l▶ MAÇ BAŞLADI"));
        broadcast(class_2561.method_43470(
                "§eHunter'lar §c" + config.hunterFreezeSeconds
                        + " saniye §edonacak. §aRunner'lar §eko\u015fmaya ba\u015fla!"));
        enterRunning();
        ctx.log.info("MorphHunt[{}] running: HUNTER_FREEZE phase for {}s",
                ctx.instanceId, config.hunterFreezeSeconds);
    }

    /** Per-tick: expire shrink effects that are due. */
    private void tickShrinkExpiry() {
        Map<UUID, Long> map = ShrinkAbility.ACTIVE_SHRINKS;
        if (map.isEmpty()) return;
        long now = ctx.server.method_30002().method_75260();
        // The key set is copied because expireIfDue and the offline removal both change the map
        // during the loop.
        for (UUID uuid : new java.util.ArrayList<>(map.keySet())) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            // Entries for offline players are dropped, since their effects cannot be expired
            // in-world.
            if (p == null) { map.remove(uuid); continue; }
            ShrinkAbility.expireIfDue(p, now);
        }
    }

    /** Per-tick: expire block-morph disguises that are due. */
    private void tickBlockMorphExpiry() {
        Map<UUID, BlockMorphAbility.MorphState> map =
                BlockMorphAbility.ACTIVE_MORPHS;
        if (map.isEmpty()) return;
        long now = ctx.server.method_30002().method_75260();
        for (UUID uuid : new java.util.ArrayList<>(map.keySet())) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) { map.remove(uuid); continue; }
            BlockMorphAbility.expireIfDue(p, now);
        }
    }

    /** Gives every HUNTER the Reveal Pulse ability item in slot 0. */
    private void distributeHunterAbilities() {
        int count = 0;
        for (var entry : teams.entrySet()) {
            if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
            class_3222 p = ctx.server.method_3760().method_14602(entry.getKey());
            if (p == null) continue;
            try {
                p.method_31548().method_5447(0, net.belrorex.morphhunt.ability.AbilityHandler
                        .buildAbilityStack(net.belrorex.morphhunt.ability.impl.RevealPulseAbility.INSTANCE));
                count++;
            } catch (Throwable t) {
                ctx.log.warn("MorphHunt[{}] hunter ability give failed for {}",
                        ctx.instanceId, entry.getKey(), t);
            }
        }
        ctx.log.info("MorphHunt[{}] gave Reveal Pulse to {} hunters", ctx.instanceId, count);
    }

    /**
     * Opens the ability selection GUI for every participant (hunter + runner).
     * The GUI differs based on team. Runners who don't click anything get
     * the default ability applied when the freeze ends.
     */
    private void openSelectionGuis() {
        for (var entry : teams.entrySet()) {
            class_3222 p = ctx.server.method_3760().method_14602(entry.getKey());
            if (p == null) continue;
            try {
                if (entry.getValue() == MorphHuntTeam.HUNTER) {
                    MorphHuntAbilitySelectionGui.openForHunter(p);
                } else if (entry.getValue() == MorphHuntTeam.RUNNER) {
                    MorphHuntAbilitySelectionGui.openForRunner(p);
                }
                // UNDECIDED players get no GUI.
            } catch (Throwable t) {
                ctx.log.warn("MorphHunt[{}] selection GUI open failed for {}",
                        ctx.instanceId, entry.getKey(), t);
            }
        }
    }

    private void spawnAllPlayers() {
        class_3218 overworld = dims != null ? dims.overworld() : null;
        if (overworld == null) {
            ctx.log.error("MorphHunt[{}] overworld null at spawn", ctx.instanceId);
            stop(EndReason.ERROR);
            return;
        }
        java.util.Random rng = new java.util.Random();
        for (var entry : teams.entrySet()) {
            UUID uuid = entry.getKey();
            MorphHuntTeam team = entry.getValue();
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;

            int x, z;
            if (team == MorphHuntTeam.HUNTER) {
                // Hunters cluster near the world center.
                double angle  = rng.nextDouble() * Math.PI * 2;
                // The radius is in [1, 3), and truncation toward zero puts hunter x and z in
                // -2..2.
                double radius = 1 + rng.nextDouble() * 2;
                x = (int)(Math.cos(angle) * radius);
                z = (int)(Math.sin(angle) * radius);
            } else {
                // Runners: scatter at the configured radius.
                double angle = rng.nextDouble() * Math.PI * 2;
                // Runners land on a ring of the configured radius around (0, 0). For example,
                // radius 500 at angle 0 gives (500, 0).
                x = (int)(Math.cos(angle) * config.runnerSpawnRadius);
                z = (int)(Math.sin(angle) * config.runnerSpawnRadius);
            }
            int y = findSafeSpawnY(overworld, x, z);

            p.method_7336(class_1934.field_9215);
            // Clear inventory so no items carry over from a previous match.
            p.method_31548().method_5448();
            p.method_6033(p.method_6063());
            // Reset hunger + saturation so players always start match with full bars.
            p.method_7344().method_7580(20);
            p.method_7344().method_7581(20.0f);
            // Reset experience, fall distance and velocity before the teleport.
            p.field_7520 = 0;
            p.field_7510 = 0f;
            p.field_6017 = 0.0;
            p.method_18800(0, 0, 0);
            p.field_64356 = true;
            // The +1 puts the feet above the solid block, and the +0.5 offsets center the player
            // on it.
            p.method_48105(
                    overworld,
                    x + 0.5, y + 1, z + 0.5,
                    java.util.Set.of(),
                    0, 0,
                    true);
            ctx.log.info("MorphHunt[{}] spawned {} at ({}, {}, {}) team={}",
                    ctx.instanceId, p.method_5477().getString(), x, y + 1, z, team);
        }
    }

    /**
     * Finds a spawn Y that is both on the surface and has open sky above.
     *
     * <p>Strategy:
     * <ol>
     *   <li>Try the column at (x, z) itself.</li>
     *   <li>If it has no sky access, spiral outwards at radius
     *       5 / 10 / 15 / 20 / 30 blocks until a column with sky access is found.</li>
     *   <li>If nothing near (x, z) has sky access, fall back to the raw
     *       heightmap surface, but never below Y 64.</li>
     * </ol></p>
     */
    private int findSafeSpawnY(class_3218 world, int x, int z) {
        // Primary column
        int y = findSurfaceWithSkyAccess(world, x, z);
        // Integer.MIN_VALUE is the "no column found" sentinel from findSurfaceWithSkyAccess, so
        // any real Y, including negative ones, passes this test.
        if (y > Integer.MIN_VALUE) return y;

        // Spiral outward, look for any nearby column with sky access.
        ctx.log.warn("MorphHunt[{}] no sky-access at ({}, {}) — spiraling outward",
                ctx.instanceId, x, z);
        // The search tries 5 radii with 8 points each (the four axes and the four diagonals), so
        // at most 40 more columns are walked before the fallback.
        int[] offsets = { 5, 10, 15, 20, 30 };
        for (int radius : offsets) {
            int[][] candidates = {
                    { x + radius, z }, { x - radius, z },
                    { x, z + radius }, { x, z - radius },
                    { x + radius, z + radius }, { x - radius, z - radius },
                    { x + radius, z - radius }, { x - radius, z + radius }
            };
            for (int[] c : candidates) {
                int cy = findSurfaceWithSkyAccess(world, c[0], c[1]);
                if (cy > Integer.MIN_VALUE) {
                    ctx.log.info("MorphHunt[{}] spiral hit at ({}, {}, {}) radius={}",
                            ctx.instanceId, c[0], cy, c[1], radius);
                    return cy;
                }
            }
        }

        // Last resort: raw heightmap surface (no sky guarantee).
        ctx.log.error("MorphHunt[{}] no open-sky spawn found near ({}, {}) — using raw surface",
                ctx.instanceId, x, z);
        // The fallback does not check for open sky. It is clamped to at least 64, so a very low
        // heightmap value still yields a spawn at Y 65 after the caller's +1.
        int fallbackY = world.method_8624(net.minecraft.class_2902.class_2903.field_13202, x, z);
        return Math.max(fallbackY, 64);
    }

    /**
     * Finds the topmost solid block at (x, z) that has an open block above it
     * and sky access. Returns the Y of that solid block, or
     * {@link Integer#MIN_VALUE} if no such block exists in the column.
     *
     * <p>Walks DOWN from the {@link net.minecraft.class_2902.class_2903#field_13202}
     * heightmap value; an implausible heightmap value starts the walk at the
     * top of the world instead.</p>
     */
    private int findSurfaceWithSkyAccess(class_3218 world, int x, int z) {
        int worldTop    = world.method_31600();
        int worldBottom = world.method_31607();

        int candidateY = world.method_8624(
                net.minecraft.class_2902.class_2903.field_13202, x, z);

        // Sanity check — bogus heightmap values would send us off-world.
        if (candidateY < 40 || candidateY >= worldTop) {
            candidateY = worldTop - 1;
        }

        // Walk DOWN to just above the world bottom, looking for a solid surface
        // with sky access above.
        while (candidateY > worldBottom + 5) {
            class_2338      pos   = new class_2338(x, candidateY, z);
            class_2680 state = world.method_8320(pos);
            // Find a solid block we can stand on, with at least one open block above.
            if (!state.method_26215() && state.method_26212(world, pos)) {
                class_2338      above = pos.method_10084();
                // A solid block directly above means this spot cannot be stood on, so the walk
                // keeps going down instead of checking the sky.
                if (!world.method_8320(above).method_26215()) {
                    // Block above is solid — creeping deeper into a cave / mine.
                    candidateY--;
                    continue;
                }
                if (hasSkyAccess(world, x, candidateY + 1, z)) {
                    // The caller adds 1 to this Y, so the player's feet land in the open block
                    // above the solid one.
                    return candidateY; // Y of the solid block; the caller spawns one above
                }
                // Sealed (cave / overhang) — try deeper.
                candidateY--;
            } else {
                candidateY--;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Verifies that the blocks from {@code (x, startY, z)} up to
     * {@link #SKY_ACCESS_HEIGHT} blocks higher (capped at the world top) are
     * all open: air, states passing {@code method_45474()}, or blocks in the
     * {@code class_3481.field_15503} tag.
     */
    private boolean hasSkyAccess(class_3218 world, int x, int startY, int z) {
        int worldTop = world.method_31600();
        // The range is inclusive, so normally 31 blocks are checked (startY through startY + 30).
        // Near the world top it is cut short at worldTop.
        int checkTop = Math.min(startY + SKY_ACCESS_HEIGHT, worldTop);
        for (int y = startY; y <= checkTop; y++) {
            class_2680 state = world.method_8320(new class_2338(x, y, z));
            if (state.method_26215())                                       continue;
            if (state.method_45474())                                       continue;
            if (state.method_26164(net.minecraft.class_3481.field_15503)) continue;
            return false;
        }
        return true;
    }

    // =======================================================================
    // HUNTER_FREEZE / RUNNING / ENDING tick logic
    // =======================================================================

    /**
     * Tick during HUNTER_FREEZE — applies a position lock so hunters cannot
     * move (slowness only reduces speed). Every tick we compare each hunter's
     * position to their spawn anchor; if they drifted > 0.2 blocks we snap them back.
     */
    private void tickHunterFreeze() {
        for (var entry : teams.entrySet()) {
            if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
            UUID uuid = entry.getKey();
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            class_243 anchor = hunterFreezeAnchors.get(uuid);
            if (anchor != null) {
                class_243 cur = p.method_73189();
                // 0.04 is 0.2 × 0.2, so this compares against the squared 0.2-block drift limit
                // named in the method comment.
                if (cur.method_1025(anchor) > 0.04) {
                    try {
                        // The snap keeps the hunter's current yaw and pitch, so only position is
                        // locked and the hunter can still look around.
                        p.method_48105(p.method_51469(),
                                anchor.field_1352, anchor.field_1351, anchor.field_1350,
                                java.util.Set.of(), p.method_36454(), p.method_36455(), true);
                    } catch (Throwable ignored) {}
                }
            }
            // Always cancel player velocity.
            p.method_18800(0, 0, 0);
            p.field_64356 = true;
        }
        // onTick decrements before this runs, so a 10 s freeze (200 ticks) first shows 199. The
        // first message appears at 180 as "9s", and the last at 20 as "1s".
        if (phaseTicksRemaining > 0 && phaseTicksRemaining % 20 == 0) {
            int sec = phaseTicksRemaining / 20;
            for (var entry : teams.entrySet()) {
                if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
                class_3222 p = ctx.server.method_3760().method_14602(entry.getKey());
                if (p != null) {
                    p.method_7353(class_2561.method_43470("§6Donma bitiyor: §c" + sec + "s"), true);
                }
            }
        }
        // The freeze exits here only. RUNNING has no timer of its own, so after this the match
        // ends only through a win condition or an external stop.
        if (phaseTicksRemaining <= 0) {
            phase = MorphHuntPhase.RUNNING;
            broadcast(class_2561.method_43470("§c§l▶ AVCILAR ÇÖZÜLDÜ! §eAv başlıyor!"));
            // Apply default ability to runners who didn't select one yet.
            for (var entry : teams.entrySet()) {
                if (entry.getValue() != MorphHuntTeam.RUNNER) continue;
                class_3222 p = ctx.server.method_3760().method_14602(entry.getKey());
                if (p == null) continue;
                try {
                    MorphHuntAbilitySelectionGui.applyDefault(p);
                } catch (Throwable t) {
                    ctx.log.warn("MorphHunt[{}] default ability apply failed for {}",
                            ctx.instanceId, entry.getKey(), t);
                }
            }
            // Close any open selection GUIs for hunters (so they can't pick during RUNNING).
            for (var entry : teams.entrySet()) {
                if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
                class_3222 h = ctx.server.method_3760().method_14602(entry.getKey());
                if (h != null) {
                    try { MorphHuntAbilitySelectionGui.close(h); }
                    catch (Throwable ignored) {}
                }
            }
            // Remove hunter debuffs.
            for (var entry : teams.entrySet()) {
                if (entry.getValue() != MorphHuntTeam.HUNTER) continue;
                class_3222 h = ctx.server.method_3760().method_14602(entry.getKey());
                if (h == null) continue;
                h.method_6016(class_1294.field_5909);
                h.method_6016(class_1294.field_5913);
                h.method_6016(class_1294.field_5923);
            }
            // Release the anchor lock — hunters are free to move.
            hunterFreezeAnchors.clear();
            // Give alive hunters the Gelişmiş Pusula.
            if (compassTracker != null) {
                for (UUID uuid : participants()) {
                    if (teamOf(uuid) != MorphHuntTeam.HUNTER) continue;
                    // Hunters already at 0 lives are spectators and get no compass.
                    if (livesOf(uuid) <= 0) continue;
                    class_3222 h = ctx.server.method_3760().method_14602(uuid);
                    if (h != null) compassTracker.giveCompass(h);
                }
            }
        }
    }

    private void tickEnding() {
        // closingFired makes sure stop runs once, even if ticks keep arriving while the counter
        // stays at or below 0.
        if (phaseTicksRemaining <= 0 && !closingFired) {
            closingFired = true;
            stop(EndReason.VICTORY);
        }
    }

    // =======================================================================
    // Global listeners — installed once
    // =======================================================================

    private static void installListenersOnce() {
        // compareAndSet makes registration happen once per server process. The listeners are
        // static and route each event through PLAYER_TO_GAME, so one set serves every running
        // game.
        if (!LISTENERS_INSTALLED.compareAndSet(false, true)) return;

        // Friendly-fire block: hunter-on-hunter damage is cancelled.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 target)) return true;
            MorphHuntGame game = PLAYER_TO_GAME.get(target.method_5667());
            if (game == null) return true;
            // During ENDING no friendly-fire filtering is applied.
            if (game.phase == MorphHuntPhase.ENDING) return true;
            net.minecraft.class_1297 sourceEntity = source.method_5529();
            if (!(sourceEntity instanceof class_3222 attacker)) return true;
            // Only hunter-on-hunter player damage is blocked. Runners can still hurt each other,
            // and damage with no player source is never filtered.
            if (game.teamOf(target.method_5667()) == MorphHuntTeam.HUNTER
                    && game.teamOf(attacker.method_5667()) == MorphHuntTeam.HUNTER) {
                return false;
            }
            return true;
        });

        // Death-veto + kill credit for match players. During ENDING, deaths are
        // not vetoed.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 p)) return true;
            MorphHuntGame game = PLAYER_TO_GAME.get(p.method_5667());
            if (game == null) return true;
            // Every other phase, WAITING_TEAMS included, cancels the death. handleDeath then
            // decides whether to count it.
            if (game.phase == MorphHuntPhase.ENDING) return true;
            UUID killer = null;
            net.minecraft.class_1297 sourceEntity = source.method_5529();
            if (sourceEntity instanceof class_3222 attacker
                    && !attacker.method_5667().equals(p.method_5667())) {
                killer = attacker.method_5667();
            }
            game.handleDeath(p, killer);
            return false;
        });

        // Ender Dragon death → RUNNER victory for the game owning that End.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof class_1510)) return;
            // The values are copied into a set because many players map to the same game. The copy
            // also keeps iteration stable if a game removes entries while it is handled.
            for (MorphHuntGame g : new java.util.HashSet<>(PLAYER_TO_GAME.values())) {
                if (g.dims == null || g.dims.end() == null) continue;
                // The dragon counts only for the game whose End dimension it died in. Dragons in
                // other worlds are ignored.
                if (entity.method_73183() == g.dims.end()) {
                    g.onDragonKilled();
                    return;
                }
            }
        });
    }

    /**
     * Handles a player death that we vetoed. Decrements lives, restores state,
     * and either respawns them in-match or eliminates them entirely.
     */
    public void handleDeath(class_3222 p, @Nullable UUID killerUuid) {
        // Lives change only in RUNNING and HUNTER_FREEZE. In other phases the listener has already
        // cancelled the death and nothing is restored here.
        if (phase != MorphHuntPhase.RUNNING && phase != MorphHuntPhase.HUNTER_FREEZE) return;
        UUID uuid = p.method_5667();
        // Players get a lives entry only in actualStartMatch. Before that, and for
        // non-participants, this returns early, and the containsKey check also keeps the unboxing
        // below from failing.
        if (!livesRemaining.containsKey(uuid)) return;

        // A player on 1 life drops to 0 here and is eliminated, not respawned.
        int lives = livesRemaining.get(uuid) - 1;
        livesRemaining.put(uuid, lives);
        MorphHuntTeam team = teams.get(uuid);

        // Track kills: only count non-friendly-fire kills (attacker != victim, different teams).
        if (killerUuid != null && !killerUuid.equals(uuid)) {
            MorphHuntTeam killerTeam = teams.get(killerUuid);
            // A kill counts only when both players have a team entry and the teams differ.
            // Hunter-on-hunter and runner-on-runner kills are not credited.
            if (killerTeam != null && killerTeam != team) {
                killsByPlayer.merge(killerUuid, 1, Integer::sum);
            }
        }

        // Restore state regardless of eliminate / respawn branch.
        try {
            p.method_6033(p.method_6063());
            p.method_7344().method_7580(20);   // hunger = 20 (full)
            p.method_7344().method_7581(20.0f); // saturation = 20 (full)
            // Reset fall distance and velocity before the respawn teleport.
            p.field_6017 = 0.0;
            p.method_18800(0, 0, 0);
            p.field_64356 = true;
        } catch (Throwable t) {
            ctx.log.warn("MorphHunt[{}] post-veto state restore failed for {}", ctx.instanceId, uuid, t);
        }

        // The health, hunger and motion restore above runs for eliminated players too, so a
        // spectator is not left at 0 health.
        if (lives > 0) {
            broadcast(class_2561.method_43470(
                    "§7" + p.method_5477().getString() + " §cöldü §7— §a" + lives + " §7can kaldı §8("
                            + coloredTeamName(team) + "§8)"));
            respawnInMatch(p);
        } else {
            broadcast(class_2561.method_43470(
                    "§7" + p.method_5477().getString() + " §c§lELENDI! §8(" + coloredTeamName(team) + "§8)"));
            eliminate(p);
            // The win check runs only after an elimination. A death that still leaves lives cannot
            // end the match.
            checkWinCondition();
        }
    }

    /** Puts the player into spectator mode for the rest of the match. */
    private void eliminate(class_3222 p) {
        try { p.method_7336(class_1934.field_9219); }
        catch (Throwable ignored) {}
    }

    /** Teleports the player back to a spot within 5 blocks of the world center (0, 0). */
    private void respawnInMatch(class_3222 p) {
        class_3218 dim = dims != null ? dims.overworld() : null;
        if (dim == null) return;
        java.util.Random rng = new java.util.Random();
        double angle = rng.nextDouble() * Math.PI * 2;
        // The radius is exactly 5, and truncation toward zero puts x and z in -5..5.
        int x = (int)(Math.cos(angle) * 5);
        int z = (int)(Math.sin(angle) * 5);
        int y = findSafeSpawnY(dim, x, z);
        try {
            p.method_48105(dim, x + 0.5, y + 1, z + 0.5, java.util.Set.of(),
                    0, 0, true);
            ctx.log.info("MorphHunt[{}] respawned {} at ({}, {}, {}) lives={}",
                    ctx.instanceId, p.method_5477().getString(), x, y + 1, z,
                    livesRemaining.getOrDefault(p.method_5667(), 0));
        } catch (Throwable t) {
            ctx.log.warn("MorphHunt[{}] respawn teleport failed for {}", ctx.instanceId, p.method_5667(), t);
        }
        // Re-give Gelişmiş Pusula to hunters who die and respawn.
        if (compassTracker != null && teamOf(p.method_5667()) == MorphHuntTeam.HUNTER) {
            compassTracker.giveCompass(p);
        }
    }

    private static String coloredTeamName(MorphHuntTeam team) {
        // teams.get can return null for an unknown UUID, so null is shown the same as UNDECIDED.
        if (team == null) return "§7?";
        return switch (team) {
            case HUNTER    -> "§cHunter";
            case RUNNER    -> "§aRunner";
            case UNDECIDED -> "§7?";
        };
    }

    /** Player left via /lobi — eliminate without a fake death. */
    private void handleForceLeave(UUID uuid) {
        // Nothing to do once the match is ending.
        if (phase == MorphHuntPhase.ENDING) return;
        if (!livesRemaining.containsKey(uuid)) return;
        MorphHuntTeam team = teams.get(uuid);
        // Look up the player for the name in the broadcast.
        class_3222 p = ctx.server.method_3760().method_14602(uuid);
        // Lives are set to 0 rather than removed, and the teams entry is kept. The player drops
        // out of the alive counts but still appears in the end-of-match rewards.
        livesRemaining.put(uuid, 0);
        String playerName = p != null ? p.method_5477().getString() : "<bilinmeyen>";
        broadcast(class_2561.method_43470(
                "§7" + playerName + " §coyundan ayr\u0131ld\u0131 §8(/lobi) §8(" + coloredTeamName(team) + "§8)"));
        if (p != null) {
            try { p.method_7336(class_1934.field_9219); } catch (Throwable ignored) {}
            if (compassTracker != null) compassTracker.removeCompass(p);
        }
        hunterFreezeAnchors.remove(uuid);
        // The two-argument remove drops the mapping only if it still points at this game, so a
        // newer mapping to another game survives.
        PLAYER_TO_GAME.remove(uuid, this);
        // The leave can end the match if it removed the last alive member of a team.
        checkWinCondition();
    }

    /**
     * Engine leave notification.
     *
     * <p>Players who leave are treated as permanently eliminated (lives=0),
     * and the win condition is re-checked.</p>
     */
    @Override
    protected void onPlayerLeft(PlayerSession session) {
        UUID uuid = session.uuid();
        // onStop unregisters only the remaining participants, so a leaver's callback goes here.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) forceLeave.unregister(uuid);
        // ENDING phase: no state cleanup needed — the match is over.
        if (phase == MorphHuntPhase.ENDING) return;
        // Players without a lives entry never reached the started match, so their leaving does not
        // affect the win check.
        if (!livesRemaining.containsKey(uuid)) return;
        MorphHuntTeam team = teams.get(uuid);
        String        playerName = session.name();
        livesRemaining.put(uuid, 0);
        broadcast(class_2561.method_43470(
                "§7" + playerName + " §coyundan ayr\u0131ld\u0131 §8(ba\u011flant\u0131 kesildi) §8(" + coloredTeamName(team) + "§8)"));
        hunterFreezeAnchors.remove(uuid);
        // Unlike handleForceLeave, this path neither changes gamemode nor removes the compass,
        // since it starts from the engine's session record.
        PLAYER_TO_GAME.remove(uuid, this);
        checkWinCondition();
    }

    // =======================================================================
    // Win conditions
    // =======================================================================

    private void checkWinCondition() {
        int hunterAlive = hunterAlive();
        int runnerAlive = runnerAlive();
        // Runners are checked first, so if both teams hit zero at once the hunters win.
        if (runnerAlive == 0) {
            triggerWin(MorphHuntTeam.HUNTER, "T\u00fcm runner'lar elendi");
        } else if (hunterAlive == 0) {
            triggerWin(MorphHuntTeam.RUNNER, "T\u00fcm hunter'lar elendi");
        }
    }

    public void onDragonKilled() {
        // Only a RUNNING-phase kill counts. A dragon dying during the freeze or during ENDING does
        // nothing.
        if (phase != MorphHuntPhase.RUNNING) return;
        triggerWin(MorphHuntTeam.RUNNER, "Ender Dragon \u00f6ld\u00fcr\u00fcld\u00fc!");
    }

    private void triggerWin(MorphHuntTeam team, String reason) {
        // The first win wins. Later deaths, leaves or dragon kills cannot change the winner or pay
        // rewards twice.
        if (winningTeam != null) return;
        winningTeam = team;
        ctx.log.info("MorphHunt[{}] WIN: {} ({})", ctx.instanceId, team, reason);

        broadcast(class_2561.method_43470("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        broadcast(class_2561.method_43470(
                team == MorphHuntTeam.RUNNER
                        ? "§a§l▶ RUNNER TAKIMI KAZANDI!"
                        : "§c§l▶ HUNTER TAKIMI KAZANDI!"));
        broadcast(class_2561.method_43470("§7" + reason));
        broadcast(class_2561.method_43470("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        // winningTeam must already be set here, because awardRewards compares each team against
        // it.
        awardRewards();
        spawnCelebrationFireworks();

        // The phase moves to ENDING only after rewards and fireworks. From here the damage and
        // death listeners stop filtering, and tickEnding counts down endingPhaseSeconds × 20
        // ticks, for example 10 s → 200.
        phase               = MorphHuntPhase.ENDING;
        phaseTicksRemaining = config.endingPhaseSeconds * 20;
        ctx.log.info("MorphHunt[{}] ENDING phase started ({}s)",
                ctx.instanceId, config.endingPhaseSeconds);
    }

    /**
     * Spawns a burst of particles and a sound at every alive winner's location.
     * All calls are try-catch wrapped so a failure never disrupts the win flow.
     */
    private void spawnCelebrationFireworks() {
        if (winningTeam == null) return;
        class_3218 overworld = dims != null ? dims.overworld() : null;
        for (var entry : teams.entrySet()) {
            UUID uuid = entry.getKey();
            if (entry.getValue() != winningTeam) continue;
            if (livesRemaining.getOrDefault(uuid, 0) <= 0) continue;  // already spectator
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            // Particles go to the world the winner is actually in. The match overworld is used
            // only when that is not a class_3218.
            class_3218 w = (p.method_51469() instanceof class_3218 sw) ? sw : overworld;
            if (w == null) continue;
            try {
                // Six rounds of particles scattered around the winner's head area.
                for (int i = 0; i < 6; i++) {
                    double dx = (w.method_8409().method_43058() - 0.5) * 4.0;
                    double dz = (w.method_8409().method_43058() - 0.5) * 4.0;
                    w.method_65096(
                            net.minecraft.class_2398.field_11248,
                            p.method_23317() + dx, p.method_23318() + 2.0, p.method_23321() + dz,
                            30, 0.5, 1.0, 0.5, 0.05);
                }
                w.method_8396(null, p.method_24515(),
                        net.minecraft.class_3417.field_15195,
                        net.minecraft.class_3419.field_15250, 1.0f, 1.0f);
            } catch (Throwable t) {
                ctx.log.debug("Firework particle / sound spawn failed for {}", uuid, t);
            }
        }
    }

    /**
     * Credits rewards to every participant with a team. The winning team gets
     * {@code winnerCoins/winnerXp}, everyone else the eliminated rewards
     * ({@code morphhunt_eliminated}); both get a flat per-kill bonus.
     */
    private void awardRewards() {
        if (rewardsAwarded) return;
        // The flag is set before the service lookups, so if ProfileService or its config is
        // missing no later call, including the one in onStop, tries again.
        rewardsAwarded = true;

        ProfileService profile = ctx.services.getOrNull(ProfileService.class);
        if (profile == null) {
            ctx.log.warn("MorphHunt[{}] ProfileService unavailable — no rewards", ctx.instanceId);
            return;
        }
        RewardConfig.MorphHunt rew = profile.rewards().morphhunt;
        if (rew == null) {
            ctx.log.warn("MorphHunt[{}] RewardConfig.morphhunt unavailable", ctx.instanceId);
            return;
        }

        UUID matchId = ctx.instanceId;
        for (var entry : teams.entrySet()) {
            UUID uuid = entry.getKey();
            MorphHuntTeam team  = entry.getValue();
            // Players still UNDECIDED get nothing. After autoAssignTeams this normally leaves no
            // one out.
            if (team == MorphHuntTeam.UNDECIDED) continue;
            int         kills  = killsByPlayer.getOrDefault(uuid, 0);
            long        coins;
            long        xp;
            String      reason;
            // When winningTeam is null, as in the onStop path, no team matches and everyone gets
            // the eliminated rates.
            if (team == winningTeam) {
                coins  = rew.winnerCoins;
                xp     = rew.winnerXp;
                reason = "morphhunt_winner";
            } else {
                coins  = rew.eliminatedCoins;
                xp     = rew.eliminatedXp;
                reason = "morphhunt_eliminated";
            }
            // Per-kill flat bonus on top of base — applies to both teams.
            coins += kills * rew.perKillCoins;
            xp    += kills * rew.perKillXp;
            // Entries that would credit nothing are skipped, so no empty reward is recorded or
            // broadcast.
            if (coins == 0L && xp == 0L) continue;
            try {
                // The snapshot is taken before the award so the update event can show the change.
                ProfileSnapshot before = profile.snapshot(uuid);
                ProfileSnapshot after  = profile.awardMatchReward(uuid, coins, xp, reason,
                        "morphhunt", matchId);
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) RewardBroadcast.send(p,
                        new ProfileUpdateEvent(uuid, before, after, reason));
                ctx.log.info("MorphHunt[{}] reward {} = {}c/{}xp (team={}, kills={}, reason={})",
                        ctx.instanceId, uuid, coins, xp, team, kills, reason);
            } catch (Throwable t) {
                ctx.log.warn("MorphHunt[{}] reward credit failed for {}", ctx.instanceId, uuid, t);
            }
        }
    }

    // =======================================================================
    // Cleanup
    // =======================================================================

    @Override
    protected void onStop(EndReason reason) {
        ctx.log.info("MorphHunt[{}] onStop reason={}", ctx.instanceId, reason);

        // Close any open selection GUIs.
        try { MorphHuntAbilitySelectionGui.clearAll(); } catch (Throwable ignored) {}

        // Clear any surviving hunter-freeze effects.
        hunterFreezeAnchors.clear();
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            try {
                p.method_6016(class_1294.field_5909);
                p.method_6016(class_1294.field_5913);
                p.method_6016(class_1294.field_5923);
            } catch (Throwable ignored) {}
        }

        // Unregister force-leave hooks.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            for (UUID u : participants()) forceLeave.unregister(u);
        }

        // Failsafe reward — the match ended normally without a declared winner.
        if (!rewardsAwarded && winningTeam == null
                && (reason == EndReason.VICTORY || reason == EndReason.TIMEOUT)) {
            awardRewards();
        }

        ScoreboardOrchestrator orch = ctx.services.getOrNull(ScoreboardOrchestrator.class);
        // Clear pending team selections that were never applied.
        MorphHuntTeamSelector.get().clearPendingFor(participants());

        // Remove leftover compass items.
        if (compassTracker != null) {
            for (UUID uuid : participants()) {
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) compassTracker.removeCompass(p);
            }
        }

        // Read lobby spawn once before the loop.
        double lobbyX = 8.5, lobbyY = 64.0, lobbyZ = 15.5;
        try {
            ConfigService cs = ctx.services.getOrNull(ConfigService.class);
            if (cs != null) {
                LobbyGuardConfig cfg = cs.get(LobbyGuardConfig.class);
                if (cfg != null) {
                    lobbyX = cfg.spawnX;
                    lobbyY = cfg.spawnY;
                    lobbyZ = cfg.spawnZ;
                }
            }
        } catch (Throwable t) {
            ctx.log.warn("MorphHunt[{}] LobbyGuardConfig read failed — using defaults", ctx.instanceId, t);
        }
        class_3218 lobbyOverworld = ctx.server.method_30002();

        for (UUID uuid : participants()) {
            // The two-argument remove leaves a mapping alone if the player already belongs to
            // another game.
            PLAYER_TO_GAME.remove(uuid, this);
            if (orch != null) {
                try { orch.onMatchExit(uuid); }
                catch (Throwable t) { ctx.log.warn("ScoreboardOrchestrator.onMatchExit failed for {}", uuid, t); }
            }
            // Clear any lingering skill cooldown entry
            // so it doesn't leak beyond the match boundary.
            try {
                SkillCooldownService cooldowns = ctx.services.getOrNull(SkillCooldownService.class);
                if (cooldowns != null) cooldowns.clearPlayer(uuid);
            } catch (Throwable ignored) {}
            // Force-strip any active ability effects. When the player is not
            // online we just clear the tracking maps.
            class_3222 sp = ctx.server.method_3760().method_14602(uuid);
            if (sp != null) {
                ShrinkAbility.forceClear(sp);
                BlockMorphAbility.forceClear(sp);
            } else {
                // Offline players cannot be stripped of effects, so only their tracking entries
                // are dropped. The tick expiry loops would otherwise keep finding them.
                ShrinkAbility.ACTIVE_SHRINKS.remove(uuid);
                BlockMorphAbility.ACTIVE_MORPHS.remove(uuid);
            }
            // Close any open ability selection GUI for this player.
            class_3222 guiCandidate = ctx.server.method_3760().method_14602(uuid);
            if (guiCandidate != null) {
                try { MorphHuntAbilitySelectionGui.close(guiCandidate); }
                catch (Throwable ignored) {}
            }
            // Restore and teleport to lobby spawn (player may have been eliminated to
            // SPECTATOR and can't /lobi).
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            // Offline players are not teleported. They keep whatever gamemode and position they
            // had when they left.
            if (p == null) continue;
            try {
                p.method_7336(class_1934.field_9215);
                p.method_31548().method_5448();          // wipe ability items
                p.method_6033(p.method_6063());
                // Reset hunger + saturation.
                p.method_7344().method_7580(20);
                p.method_7344().method_7581(20.0f);
                // Reset experience, fall distance and velocity before the teleport.
                p.field_7520 = 0;
                p.field_7510 = 0f;
                p.field_6017 = 0.0;
                p.method_18800(0, 0, 0);
                p.field_64356 = true;
                // Teleport to configured lobby spawn.
                if (lobbyOverworld != null) {
                    p.method_48105(lobbyOverworld, lobbyX, lobbyY, lobbyZ,
                            java.util.Set.of(), 0, 0, true);
                    ctx.log.info("MorphHunt[{}] teleported {} to lobby ({}, {}, {})",
                            ctx.instanceId, p.method_5477().getString(), lobbyX, lobbyY, lobbyZ);
                }
            } catch (Throwable t) {
                ctx.log.warn("MorphHunt[{}] cleanup failed for {}", ctx.instanceId, uuid, t);
            }
        }

        // Dimension teardown is deferred to the server task queue.
        if (dims != null) {
            MorphHuntDimensions dimsRef = dims;
            // Teardown is queued, so it runs after this method has moved every online participant
            // to the lobby world.
            ctx.server.execute(() -> {
                try { dimsRef.destroyAll(); }
                catch (Throwable t) { ctx.log.warn("MorphHunt[{}] dim destroy failed", ctx.instanceId, t); }
            });
        }
    }

    // =======================================================================
    // Scoreboard render
    // =======================================================================

    @Override
    public @org.jetbrains.annotations.NotNull BoardTemplate render(@org.jetbrains.annotations.NotNull MinecraftServer server, @org.jetbrains.annotations.NotNull class_3222 viewer) {
        return MorphHuntScoreboard.render(this, server, viewer);
    }

    // =======================================================================
    // Helpers / accessors used by scoreboard + compass + GUI code
    // =======================================================================

    private void broadcast(class_2561 message) {
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p != null) p.method_7353(message, false);
        }
    }

    public MorphHuntTeam teamOf(UUID uuid) {
        return teams.getOrDefault(uuid, MorphHuntTeam.UNDECIDED);
    }

    public void setTeam(UUID uuid, MorphHuntTeam newTeam) {
        // Team changes are accepted only before the match starts and only for participants of this
        // game.
        if (phase != MorphHuntPhase.WAITING_TEAMS) return;
        if (!participants().contains(uuid)) return;
        teams.put(uuid, newTeam);
    }

    /** Number of HUNTER team members. */
    public int hunterCount() { return (int) teams.values().stream().filter(t -> t == MorphHuntTeam.HUNTER).count(); }
    /** Number of RUNNER team members. */
    public int runnerCount() { return (int) teams.values().stream().filter(t -> t == MorphHuntTeam.RUNNER).count(); }
    /** Number still UNDECIDED. */
    public int undecidedCount() { return (int) teams.values().stream().filter(t -> t == MorphHuntTeam.UNDECIDED).count(); }
    /** Alive (lives > 0) hunter count. */
    public int hunterAlive() {
        return (int) teams.entrySet().stream()
                .filter(e -> e.getValue() == MorphHuntTeam.HUNTER)
                .filter(e -> livesRemaining.getOrDefault(e.getKey(), 0) > 0)
                .count();
    }
    /** Alive runner count. */
    public int runnerAlive() {
        return (int) teams.entrySet().stream()
                .filter(e -> e.getValue() == MorphHuntTeam.RUNNER)
                .filter(e -> livesRemaining.getOrDefault(e.getKey(), 0) > 0)
                .count();
    }
    /** Lives remaining for a particular player, or 0 if not tracked. */
    public int livesOf(UUID uuid) { return livesRemaining.getOrDefault(uuid, 0); }

    /** Static accessor — resolves the game a player belongs to. */
    public static @Nullable MorphHuntGame gameOf(@org.jetbrains.annotations.NotNull UUID uuid) {
        return PLAYER_TO_GAME.get(uuid);
    }

    /** Resolves an online player by UUID. */
    public @Nullable class_3222 serverPlayer(UUID uuid) {
        return ctx.server.method_3760().method_14602(uuid);
    }

    /** Hunter team size at match start. */
    public int hunterStartingCount() { return hunterStartCount; }
    public int runnerStartingCount() { return runnerStartCount; }

    /** Current match phase. */
    public MorphHuntPhase morphPhase() { return phase; }

    public MorphHuntConfig config() { return config; }
    public @Nullable MorphHuntDimensions dimensions() { return dims; }
    public @Nullable MorphHuntTeam winningTeam() { return winningTeam; }
}

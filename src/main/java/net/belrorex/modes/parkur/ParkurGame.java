/*
 * Runs one arena's rising-acid race. onStart equips and routes each online participant, and onTick
 * then drives a countdown phase followed by a phase in which acid layers are placed upward on a
 * timer, while per-tick helpers handle checkpoints, jump pads, item restock, finishes and
 * eliminations. The shared state is the alive set plus the ordered finished and eliminated lists:
 * the first finisher stays in alive, flying and immune to the acid, while later finishers and
 * eliminated players leave it. Item and block use reaches a game through one process-wide pair of
 * Fabric callbacks that look the player up in the static PLAYER_TO_GAME map, so entries are added
 * in onStart and removed on leave and stop. endGame ranks finishers first and eliminated players
 * in reverse, broadcasts points from scoreFor, awards profile rewards and calls stop, after which
 * onStop resets and relocates every participant.
 */
package net.belrorex.modes.parkur;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1656;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2231;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2653;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3965;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.core.AbstractMinigame;
import net.belrorex.engine.core.EndReason;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.engine.profile.ProfileUpdateEvent;
import net.belrorex.engine.profile.RewardBroadcast;
import net.belrorex.engine.profile.RewardConfig;
import net.belrorex.engine.session.ForceLeaveRegistry;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.ui.scoreboard.MatchScoreboardSource;
import net.belrorex.parkur.ParkurMinigame;
import net.belrorex.prophunt.block.NPHBlocks;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parkur match logic — one per arena instance.
 *
 * <p>Per-tick FSM:
 * <ol>
 *   <li>{@code GRACE} — countdown of {@code config.graceSeconds}; acid
 *       sits at the template's {@code lavaStartY}.</li>
 *   <li>{@code PLAYING} — every {@code config.riseIntervalSeconds} the acid rises one block
 *       ({@code config.finisherLockedIntervalSeconds} after the first finish);
 *       each survivor is checked against current acid Y; reaching the template's {@code finishY}
 *       counts as a finish.</li>
 *   <li>{@code ENDED} — graceful teardown.</li>
 * </ol>
 *
 * <p>Elimination model: a player is eliminated when their Y drops more than half a block below the
 * current acid Y. They become a spectator until the match ends.
 */
public final class ParkurGame extends AbstractMinigame implements MatchScoreboardSource {

    /**
     * Returns the match scoreboard for a participant.
     * Signature matches {@link MatchScoreboardSource#render(MinecraftServer, class_3222)}.
     */
    @Override
    @NotNull
    public net.belrorex.engine.ui.scoreboard.BoardTemplate render(@NotNull MinecraftServer server, @NotNull class_3222 viewer) {
        // Delegates to ParkurScoreboard.render, which reads this game through the public accessors
        // at the end of this class.
        return ParkurScoreboard.render(this, server, viewer);
    }

    private static final Logger LOG = LoggerFactory.getLogger("ParkurGame");

    // ----- Player→Game routing (global, thread-safe) -----

    public static final Map<UUID, ParkurGame> PLAYER_TO_GAME = new ConcurrentHashMap<>();
    /**
     * Static and shared by every instance: the first game to start flips it with compareAndSet and
     * registers the two callbacks, and later games reuse them through PLAYER_TO_GAME, so the
     * callbacks are registered only once per process.
     */
    private static final AtomicBoolean CALLBACKS_INSTALLED = new AtomicBoolean(false);

    // ----- State -----

    private final ParkurConfig config;
    /**
     * Moves from GRACE to PLAYING in onTick and to ENDED only in endGame; ENDED is never left, and
     * onTick, checkEnd and endGame all stop acting once it is set.
     */
    private volatile ParkurState gameState = ParkurState.GRACE;

    /** Ticks remaining in the current phase (counts down to 0 → phase advance). */
    private volatile int phaseTicksRemaining;
    /** Current acid Y — increases over time. */
    private volatile int currentLavaY;
    /** True once the first player has reached {@code finishY}; flips rise interval to locked. */
    private volatile boolean firstFinishReached = false;
    /** Server tick at which playing phase started (for scoreboard timer). Set on entering PLAYING. */
    private volatile long playingStartTick = -1L;

    /**
     * Holds players still racing plus the first finisher, who is not removed on finishing; later
     * finishers and eliminated players are removed, which is why checkEnd and several helpers test
     * isFirstFinisher instead of relying on the set's size.
     */
    private final Set<UUID> alive = ConcurrentHashMap.newKeySet();
    /**
     * Append-only order of reaching finishY; index 0 is the first finisher, and isFirstFinisher,
     * the ranking and rankOf all read positions from this list.
     */
    private final List<UUID> finishedOrder   = new CopyOnWriteArrayList<>();
    /**
     * Append-only order of elimination with the first player out at index 0; endGame reads it
     * backwards, so the last player eliminated ranks highest among non-finishers.
     */
    private final List<UUID> eliminatedOrder = new CopyOnWriteArrayList<>();

    // Checkpoint storage — last pressure plate position per player
    private final Map<UUID, class_2338> checkpoints = new ConcurrentHashMap<>();

    // Diamond jump pad cooldown tracking — per player last-boost server tick
    private final Map<UUID, Long> diamondBoostLast = new ConcurrentHashMap<>();

    // Skill item restock tick counter
    private int restockTickCounter = 0;

    /**
     * Assigned in onStart from the template's cached spawns; the tick helpers and the finishY and
     * lavaStartY accessors dereference it, so they depend on onStart having found a value.
     */
    private ParkurSpawns spawns;

    /** Set once stopping begins; suppresses ticks and item handlers. */
    private final AtomicBoolean stopping = new AtomicBoolean(false);

    /**
     * Resolves the config from the context services, falling back to field defaults, and preloads
     * the grace countdown at 20 ticks per second, so graceSeconds = 10 starts GRACE with 200
     * ticks.
     */
    public ParkurGame(@NotNull GameContext ctx) {
        super(ctx);
        ParkurConfig resolved = ctx.services.getOrNull(ParkurConfig.class);
        this.config = (resolved != null) ? resolved : new ParkurConfig();
        if (resolved == null) ctx.log.warn("ParkurConfig not registered as service — using field defaults");

        this.phaseTicksRemaining = config.graceSeconds * 20;
    }

    // ----- Lifecycle -----

    @Override
    protected void onStart() {
        // Without cached spawns there is no acid start, finish line or acid area, so the match
        // stops with ERROR before any player is touched.
        this.spawns = ParkurMinigame.spawnsFor(ctx.arena.templateId());
        if (spawns == null) {
            ctx.log.error("Parkur[{}] no spawns cached for template {} — ending immediately",
                ctx.instanceId, ctx.arena.templateId());
            stop(EndReason.ERROR);
            return;
        }
        this.currentLavaY = spawns.lavaStartY;

        class_3218 arenaWorld = ctx.arena.world();
        // Participants not online at start are skipped: they receive no equipment, never enter
        // alive and are not routed through PLAYER_TO_GAME, so item handling and acid checks never
        // apply to them.
        for (UUID uuid : participants()) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            setupPlayer(p, arenaWorld);
            alive.add(uuid);
            PLAYER_TO_GAME.put(uuid, this);
        }

        // With nobody online, no player event could ever reach checkEnd, so the match is stopped
        // here instead.
        if (alive.size() < 1) {
            ctx.log.warn("Parkur[{}] started with 0 live participants — ending immediately", ctx.instanceId);
            stop(EndReason.INSUFFICIENT_PLAYERS);
            return;
        }

        // Register a ForceLeaveRegistry callback for each participant so they can be
        // removed from the match from outside.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            // Registered only for players who made it into alive; each callback routes back into
            // handleForceLeave on this instance.
            for (UUID uuid : alive) {
                forceLeave.register(uuid, (u, reason) -> handleForceLeave(u));
            }
        }

        ctx.arena.broadcast(class_2561.method_43470(
            "§e§lTur başladı! §rAsit §a" + config.graceSeconds + " §rsaniye sonra yükselecek."));

        // Register global callbacks and enter RUNNING
        installGlobalCallbacks();
        enterRunning();

        ctx.log.info("Parkur[{}] running. grace={}s, lavaStartY={}, finishY={}",
            ctx.instanceId, config.graceSeconds, spawns.lavaStartY, spawns.finishY);
    }

    /**
     * Runs the same inventory wipe and health and hunger reset as cleanupParticipant, places the
     * player at the template spawn, clears flight, fills the hotbar slots later refilled by
     * tickSkillItemRestock and registers the player with the scoreboard orchestrator. The
     * orchestrator call is wrapped so a failure there still leaves the player set up and the loop
     * in onStart running.
     */
    private void setupPlayer(class_3222 p, class_3218 arenaWorld) {
        p.method_7336(class_1934.field_9215);
        p.method_31548().method_5448();
        p.method_6033(p.method_6063());
        p.method_7344().method_7580(20);
        p.method_20803(0);
        p.method_48105(arenaWorld, spawns.spawn.x, spawns.spawn.y, spawns.spawn.z,
            Set.of(), spawns.spawn.yaw, spawns.spawn.pitch, false);

        class_1656 abilities = p.method_31549();
        // Both flags are cleared, with method_7355 called after them, only when one is set;
        // handleFinish uses the same call after granting the flags.
        if (abilities.field_7478 || abilities.field_7479) {
            abilities.field_7478 = false;
            abilities.field_7479 = false;
            p.method_7355();
        }

        // Hotbar layout:
        // Slot 0: Snowball — teleport to checkpoint (if enabled)
        // Slot 1: Egg — knock back rivals
        // Slot 4: Firework — upward boost
        if (config.snowballCheckpointEnabled) {
            // Each item is a 16-stack carrying a name component; tickSkillItemRestock rebuilds
            // identical stacks, so any change to names or slots here must be mirrored there and in
            // handleFinish.
            class_1799 snowball = new class_1799(class_1802.field_8543, 16);
            snowball.method_57379(class_9334.field_49631,
                class_2561.method_43470("Checkpoint'e Dön")
                    .method_27695(class_124.field_1075, class_124.field_1067));
            p.method_31548().method_5447(0, snowball);
        }

        class_1799 egg = new class_1799(class_1802.field_8803, 16);
        egg.method_57379(class_9334.field_49631,
            class_2561.method_43470("Rakip İttirme")
                .method_27695(class_124.field_1054, class_124.field_1067));
        p.method_31548().method_5447(1, egg);

        class_1799 firework = new class_1799(class_1802.field_8639, 16);
        firework.method_57379(class_9334.field_49631,
            class_2561.method_43470("Havai Fişek")
                .method_27695(class_124.field_1076, class_124.field_1067));
        p.method_31548().method_5447(4, firework);

        try {
            net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator orch =
                ctx.services.getOrNull(net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchEnter(p, this);
        } catch (Throwable t) {
            ctx.log.warn("ScoreboardOrchestrator.onMatchEnter failed for {}", p.method_5667(), t);
        }
    }

    @Override
    protected void onTick() {
        // Once onStop sets stopping, no tick work runs, which also covers stops that never went
        // through endGame and so never set ENDED.
        if (stopping.get()) return;
        if (gameState == ParkurState.ENDED) return;

        // Runs before the switch, in both GRACE and PLAYING, so alive players never lose food
        // during the countdown either.
        pinHunger();

        switch (gameState) {
            case GRACE -> {
                // Pressure plate detection runs during GRACE too
                tickPressurePlateDetection();
                tickDiamondJumpPad();

                // Skill restock every 20 ticks during GRACE
                if (++restockTickCounter >= 20) {
                    restockTickCounter = 0;
                    tickSkillItemRestock();
                }

                // Whole seconds are announced before the decrement: with graceSeconds = 3 the
                // counter reads 60, 40 and 20 on three ticks, broadcasting 3, 2 and 1, and the
                // state switches on the tick the counter drops from 1 to 0.
                if (phaseTicksRemaining > 0 && phaseTicksRemaining % 20 == 0) {
                    int sec = phaseTicksRemaining / 20;
                    ctx.arena.broadcast(class_2561.method_43470(
                        "§e" + sec + " §7saniye sonra başlıyor!"));
                }
                phaseTicksRemaining--;
                if (phaseTicksRemaining <= 0) {
                    gameState = ParkurState.PLAYING;
                    // The first rise waits a full riseIntervalSeconds; playingStartTick takes the
                    // tick of the world from method_30002, or 0 when there is none, for the
                    // scoreboard timer.
                    phaseTicksRemaining = config.riseIntervalSeconds * 20;
                    playingStartTick = (ctx.server.method_30002() != null)
                            ? ctx.server.method_30002().method_75260() : 0L;
                    ctx.arena.broadcast(class_2561.method_43470("§c§lASİT YÜKSELİYOR!"));
                    ctx.log.info("Parkur[{}] GRACE → PLAYING", ctx.instanceId);
                }
            }
            // tickPerPlayer can finish or eliminate the last racer, which runs endGame and stop
            // inside that call, so the following return keeps the rest of the tick from acting on
            // an ended match.
            case PLAYING -> {
                // Per-tick: check each alive player
                tickPerPlayer();
                if (gameState == ParkurState.ENDED) return;  // changed inside tickPerPlayer

                // Pressure plate + jump pad
                tickPressurePlateDetection();
                tickDiamondJumpPad();

                // Skill restock every 20 ticks during PLAYING
                if (++restockTickCounter >= 20) {
                    restockTickCounter = 0;
                    tickSkillItemRestock();
                }

                // Rise timer
                phaseTicksRemaining--;
                // The next interval is chosen at each rise: with riseIntervalSeconds = 5 and
                // finisherLockedIntervalSeconds = 2 the acid rises every 100 ticks until the first
                // finish, then every 40 ticks from the rise after it. An interval of 0 leaves the
                // counter at 0, so the acid then rises on every tick.
                if (phaseTicksRemaining <= 0) {
                    riseAcid();
                    // riseAcid ends the match itself when the acid reaches finishY.
                    if (gameState == ParkurState.ENDED) return;
                    int interval = firstFinishReached
                        ? config.finisherLockedIntervalSeconds
                        : config.riseIntervalSeconds;
                    phaseTicksRemaining = interval * 20;
                }
            }
            default -> { /* ENDED handled above */ }
        }
    }

    @Override
    protected void onEnding(EndReason reason) {
        // Maps each EndReason to a broadcast; the broadcast is guarded so super.onEnding still
        // runs if sending fails.
        class_2561 result = switch (reason) {
            case VICTORY              -> class_2561.method_43470("§a§lTur sona erdi!");
            case TIMEOUT              -> class_2561.method_43470("§7Süre doldu — tur sona erdi.");
            case INSUFFICIENT_PLAYERS -> class_2561.method_43470("§7Tur iptal — yeterli oyuncu yok.");
            case ABORTED              -> class_2561.method_43470("§7Tur yönetici tarafından sonlandırıldı.");
            case SERVER_SHUTDOWN      -> class_2561.method_43470("§7Sunucu kapanıyor — tur iptal edildi.");
            case ERROR                -> class_2561.method_43470("§7Tur motor hatasıyla sona erdi.");
            default                   -> class_2561.method_43470("§7Tur sona erdi.");
        };
        try { ctx.arena.broadcast(result); } catch (Throwable t) { ctx.log.warn("Result broadcast failed", t); }
        super.onEnding(reason);
    }

    @Override
    protected void onStop(EndReason reason) {
        // Set first so onTick and both use handlers return early while the cleanup below changes
        // players' state.
        stopping.set(true);
        ctx.log.info("Parkur[{}] stopping reason={}", ctx.instanceId, reason);

        // The two-argument remove drops only an entry that still points at this game, so a player
        // already routed to another ParkurGame keeps that routing.
        for (UUID uuid : participants()) PLAYER_TO_GAME.remove(uuid, this);

        // Unregisters every participant, including those who never entered alive and so never had
        // a callback registered.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) {
            for (UUID uuid : participants()) forceLeave.unregister(uuid);
        }

        class_3218 overworld = ctx.server.method_30002();
        // Hub is null when method_30002 returns null; cleanupParticipant then skips the teleport
        // but still resets the player.
        class_2338 hub = (overworld != null) ? overworld.method_74854().method_74897() : null;

        // Each participant is cleaned inside its own try in cleanupParticipant, so one failure
        // does not stop the others.
        for (UUID uuid : participants()) cleanupParticipant(uuid, overworld, hub);

        // finishedOrder and eliminatedOrder are left intact, so the count accessors still report
        // the final result after cleanup.
        alive.clear();
        ctx.log.info("Parkur[{}] cleanup complete", ctx.instanceId);
    }

    @Override
    protected void onPlayerLeft(PlayerSession session) {
        UUID uuid = session.uuid();
        PLAYER_TO_GAME.remove(uuid, this);
        // onStop unregisters only the remaining participants, so a leaver's callback goes here.
        ForceLeaveRegistry forceLeave = ctx.services.getOrNull(ForceLeaveRegistry.class);
        if (forceLeave != null) forceLeave.unregister(uuid);
        // Only a player still in alive changes the result; a leaver who had already been
        // eliminated or finished after the first finisher is just unrouted.
        boolean wasAlive = alive.remove(uuid);
        if (wasAlive) {
            // The first finisher is in both alive and finishedOrder, so leaving keeps their finish
            // rank instead of adding an elimination.
            if (!finishedOrder.contains(uuid)) eliminatedOrder.add(uuid);
            try {
                net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator orch =
                    ctx.services.getOrNull(net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator.class);
                if (orch != null) orch.onMatchExit(uuid);
            } catch (Throwable t) {
                ctx.log.warn("ScoreboardOrchestrator.onMatchExit failed for {}", uuid, t);
            }
            try { ctx.arena.broadcast(class_2561.method_43470("§7" + session.name() + " §rmaçtan ayrıldı.")); }
            catch (Throwable t) { ctx.log.warn("Leave broadcast failed", t); }
            // Leaving can remove the last racer, so the end condition is rechecked here.
            checkEnd();
        }
    }

    // ----- Player cleanup — full reset on match exit -----

    private void cleanupParticipant(UUID uuid, class_3218 overworld, class_2338 hub) {
        // Per-player state held by this game and by the skill cooldown service is dropped before
        // the online check, so it is cleared even for players who have already disconnected.
        try {
            checkpoints.remove(uuid);
            diamondBoostLast.remove(uuid);

            net.belrorex.engine.skill.SkillCooldownService cd =
                ctx.services.getOrNull(net.belrorex.engine.skill.SkillCooldownService.class);
            if (cd != null) cd.clearPlayer(uuid);

            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) return;  // already disconnected

            // Reset abilities
            class_1656 abilities = p.method_31549();
            if (abilities.field_7478 || abilities.field_7479) {
                abilities.field_7478 = false;
                abilities.field_7479 = false;
                p.method_7355();
            }

            // Full inventory wipe
            p.method_31548().method_5448();

            // Health / hunger reset
            p.method_6033(p.method_6063());
            p.method_7344().method_7580(20);
            p.method_20803(0);
            p.method_7336(class_1934.field_9215);

            // Teleport to hub
            if (overworld != null && hub != null) {
                // Adds 0.5 to the block's x and z so the player lands in the centre of the hub
                // block, with yaw and pitch reset to 0.
                p.method_48105(overworld, hub.method_10263() + 0.5, hub.method_10264(),
                    hub.method_10260() + 0.5, Set.of(), 0f, 0f, false);
            }

            try {
                net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator orch =
                    ctx.services.getOrNull(net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator.class);
                if (orch != null) orch.onMatchExit(uuid);
            } catch (Throwable th) {
                ctx.log.warn("ScoreboardOrchestrator.onMatchExit failed for {}", uuid, th);
            }
        } catch (Throwable t) {
            ctx.log.warn("Cleanup failed for player {}", uuid, t);
        }
    }

    // ----- Per-tick helpers -----

    private void pinHunger() {
        // Tops food and saturation back up to 20 whenever either drops, and only for players in
        // alive; everyone else is left alone.
        for (UUID uuid : alive) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            class_1702 hm = p.method_7344();
            if (hm.method_7586() < 20) hm.method_7580(20);
            if (hm.method_7589() < 20f) hm.method_7581(20f);
        }
    }

    /** Per-tick check of every alive player: vanilla-lava vaporize (non-first-finisher),
     *  acid-rise eliminate (non-first-finisher), finish-line cross. */
    private void tickPerPlayer() {
        // Iterate over a snapshot since handleEliminate/handleFinish mutate `alive`
        List<UUID> snapshot = new ArrayList<>(alive);
        // Checks run in a fixed order per player: lava contact first, so a player in lava at the
        // finish line is sent back rather than finished, then the finish line, then the acid; a
        // player handled by one check skips the rest for that tick.
        for (UUID uuid : snapshot) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;

            // Cancel any vanilla lava fire ignition
            if (p.method_20802() > 0) p.method_20803(0);

            // Vanilla lava contact — non-first-finisher gets vaporized (teleport to checkpoint)
            if (!isFirstFinisher(uuid) && isInVanillaLava(p)) {
                teleportToCheckpoint(p);
                continue;
            }

            double y = p.method_23318();
            // Finishing is tested before the acid, so a player at or above finishY always counts
            // as finished; the first finisher, still in alive, reaches handleFinish every tick and
            // returns at its duplicate guard.
            if (y >= spawns.finishY) {
                handleFinish(p);
                continue;
            }
            // Half-block buffer below the acid level.
            // First finisher is never eliminated by acid.
            if (y < currentLavaY - 0.5 && !isFirstFinisher(uuid)) {
                // Example: with currentLavaY = 64 the limit is 63.5, so a player at Y 63.6
                // survives and one at 63.4 is eliminated.
                handleEliminate(p);
            }
        }
    }

    /** Returns true if the player's feet block or the block above it currently holds vanilla lava. */
    private boolean isInVanillaLava(class_3222 p) {
        // Returns false when the arena has no world, so no lava teleports happen then.
        class_3218 world = ctx.arena.world();
        if (world == null) return false;
        // Both the feet block and the block above it are tested, so lava at either height counts.
        class_2338 feet = p.method_24515();
        class_2338 head = feet.method_10084();
        return isVanillaLavaAt(world, feet) || isVanillaLavaAt(world, head);
    }

    private static boolean isVanillaLavaAt(class_3218 world, class_2338 pos) {
        class_3610 fs = world.method_8316(pos);
        return fs.method_15772() == class_3612.field_15908 || fs.method_15772() == class_3612.field_15907;
    }

    /** Teleport player to their last checkpoint, or spawn if no checkpoint recorded. */
    private void teleportToCheckpoint(class_3222 p) {
        // With no stored checkpoint the player goes to the template spawn with its saved facing;
        // otherwise to the centre of the block above the plate, so a plate at (10, 64, -3) sends
        // the player to (10.5, 65, -2.5) facing yaw and pitch 0.
        UUID uuid = p.method_5667();
        class_2338 cp = checkpoints.get(uuid);
        class_3218 world = ctx.arena.world();

        if (cp == null) {
            p.method_48105(world, spawns.spawn.x, spawns.spawn.y, spawns.spawn.z,
                Set.of(), spawns.spawn.yaw, spawns.spawn.pitch, false);
            p.method_7353(class_2561.method_43470("§eSpawn'a döndün."), true);
        } else {
            p.method_48105(world, cp.method_10263() + 0.5, cp.method_10264() + 1,
                cp.method_10260() + 0.5, Set.of(), 0f, 0f, false);
            p.method_7353(class_2561.method_43470("§aCheckpoint'e döndün."), true);
        }

        // Reset health/fire/velocity defensively
        p.method_6033(p.method_6063());
        p.method_20803(0);
        p.method_18800(0, 0, 0);
    }

    /** Detects players standing on a pressure plate and records the checkpoint position. */
    private void tickPressurePlateDetection() {
        // Runs for every alive player, the first finisher included, in both GRACE and PLAYING.
        class_3218 world = ctx.arena.world();
        for (UUID uuid : alive) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;

            class_2338 at = p.method_24515();
            // The block at the feet position itself is tested, unlike the jump pad, which tests
            // the block below.
            if (!(world.method_8320(at).method_26204() instanceof class_2231)) continue;

            class_2338 prev = checkpoints.get(uuid);
            // Standing on the same plate again is ignored, so the message shows once per newly
            // reached plate; stepping on any different plate, even a lower one, replaces the
            // checkpoint.
            if (prev != null && prev.equals(at)) continue;

            checkpoints.put(uuid, at);
            p.method_7353(class_2561.method_43470("§aCheckpoint kaydedildi §2✓"), true);
        }
    }

    /** Applies a jump-pad boost to players standing on a diamond block. */
    private void tickDiamondJumpPad() {
        // Cooldowns are measured against this arena world's tick counter.
        class_3218 world = ctx.arena.world();
        long currentTick = world.method_75260();

        for (UUID uuid : alive) {
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;

            class_2338 below = p.method_24515().method_10074();
            if (world.method_8320(below).method_26204() != class_2246.field_10201) continue;

            // A player with no record defaults to tick 0, so the first boost is allowed once the
            // world tick reaches the cooldown. Example: with diamondBoostCooldownTicks = 20, a
            // boost at tick 1000 blocks the next one until tick 1020.
            long last = diamondBoostLast.getOrDefault(uuid, 0L);
            if ((currentTick - last) < config.diamondBoostCooldownTicks) continue;

            diamondBoostLast.put(uuid, currentTick);

            // Only the vertical velocity is replaced, with diamondBoostVelocity, and horizontal
            // motion is kept; a class_2743 built from the player is then sent through field_13987,
            // as tryFireworkBoost also does.
            class_243 v = p.method_18798();
            p.method_18800(v.field_1352, config.diamondBoostVelocity, v.field_1350);
            p.field_13987.method_14364(new class_2743(p));
            world.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14702, class_3419.field_15248, 1.0f, 1.5f);
        }
    }

    /**
     * Top-up skill items back to 16 every second (20 ticks).
     *
     * <p>Conditions:
     * <ul>
     *   <li>The first finisher is skipped entirely.</li>
     *   <li>Egg slot (1) and firework slot (4) are skipped while the matching cooldown is active.</li>
     *   <li>Snowball slot (0) is topped up when the snowball checkpoint is enabled.</li>
     * </ul>
     */
    private void tickSkillItemRestock() {
        // Looked up once per restock; with no cooldown service registered every slot is refilled
        // regardless of use.
        net.belrorex.engine.skill.SkillCooldownService cd =
            ctx.services.getOrNull(net.belrorex.engine.skill.SkillCooldownService.class);

        for (UUID uuid : alive) {
            // The first finisher is skipped because handleFinish left them a single egg stack in
            // slot 0, which the snowball step below would otherwise replace.
            if (isFirstFinisher(uuid)) continue;
            class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;

            // Egg slot (1)
            if (cd == null || !cd.isOnCooldown(uuid, "parkur_egg")) {
                class_1799 current = p.method_31548().method_5438(1);
                // A slot is replaced when it holds a different item or fewer than 16, so a moved
                // or dropped stack is restored; the cooldown check above keeps an egg spent on a
                // throw from returning until the parkur_egg cooldown has expired.
                if (!current.method_31574(class_1802.field_8803) || current.method_7947() < 16) {
                    class_1799 e = new class_1799(class_1802.field_8803, 16);
                    e.method_57379(class_9334.field_49631,
                        class_2561.method_43470("Rakip İttirme")
                            .method_27695(class_124.field_1054, class_124.field_1067));
                    p.method_31548().method_5447(1, e);
                    // The inventory is changed on the server and the slot is then also sent to the
                    // player explicitly through pushHotbarSlot.
                    pushHotbarSlot(p, 1, e);
                }
            }

            // Firework slot (4)
            if (cd == null || !cd.isOnCooldown(uuid, "parkur_firework")) {
                class_1799 current = p.method_31548().method_5438(4);
                if (!current.method_31574(class_1802.field_8639) || current.method_7947() < 16) {
                    class_1799 f = new class_1799(class_1802.field_8639, 16);
                    f.method_57379(class_9334.field_49631,
                        class_2561.method_43470("Havai Fişek")
                            .method_27695(class_124.field_1076, class_124.field_1067));
                    p.method_31548().method_5447(4, f);
                    pushHotbarSlot(p, 4, f);
                }
            }

            // Snowball slot (0) — checkpoint teleport
            if (config.snowballCheckpointEnabled) {
                class_1799 snow = p.method_31548().method_5438(0);
                if (!snow.method_31574(class_1802.field_8543) || snow.method_7947() < 16) {
                    class_1799 s = new class_1799(class_1802.field_8543, 16);
                    s.method_57379(class_9334.field_49631,
                        class_2561.method_43470("Checkpoint'e Dön")
                            .method_27695(class_124.field_1075, class_124.field_1067));
                    p.method_31548().method_5447(0, s);
                    pushHotbarSlot(p, 0, s);
                }
            }
        }
    }

    /**
     * Translate a hotbar slot index (0-8) to the player screen handler
     * slot index, where hotbar slots start at 36.
     */
    private static int hotbarToScreenHandlerSlot(int hotbarSlot) {
        // Example: hotbar slot 4 maps to handler slot 40.
        return 36 + hotbarSlot;
    }

    private static void pushHotbarSlot(class_3222 p, int hotbarSlot, class_1799 stack) {
        // The class_2653 carries the handler's sync id and current revision from field_7498 along
        // with the translated slot and the stack.
        int syncId = p.field_7498.field_7763;
        int revision = p.field_7498.method_37422();
        int handlerSlot = hotbarToScreenHandlerSlot(hotbarSlot);
        p.field_13987.method_14364(new class_2653(syncId, revision, handlerSlot, stack));
    }

    /** True if the player was the first to reach the finish line; such a player is immune to the acid. */
    private boolean isFirstFinisher(UUID uuid) {
        // False until someone finishes, and afterwards true only for the UUID at index 0 of
        // finishedOrder, which stays true even after that player leaves alive.
        return firstFinishReached && !finishedOrder.isEmpty() && finishedOrder.get(0).equals(uuid);
    }

    private void riseAcid() {
        // The level is raised before the finish test, so with finishY = 80 the rise from 79 to 80
        // ends the match instead of placing a layer.
        currentLavaY++;

        if (currentLavaY >= spawns.finishY) {
            ctx.arena.broadcast(class_2561.method_43470("§c§lAsit tepeye ulaştı!"));
            // Every remaining racer except the first finisher is appended to eliminatedOrder in
            // alive's iteration order; endGame then sees them as already ranked and does not add
            // them again.
            for (UUID uuid : new ArrayList<>(alive)) {
                if (isFirstFinisher(uuid)) continue; // immune
                eliminatedOrder.add(uuid);
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) {
                    p.method_7336(class_1934.field_9219);
                    p.method_7353(class_2561.method_43470("§c§lAsit zirveye ulaştı! §rTur bitti."), false);
                }
            }
            endGame();
            return;
        }

        class_3218 world = ctx.arena.world();
        class_2680 acidState = NPHBlocks.ACID.method_9564();
        // One layer at the new level covers the inclusive rectangle minX..maxX by minZ..maxZ, so
        // minX = 0, maxX = 9, minZ = 0 and maxZ = 9 place 100 blocks per rise.
        for (int x = spawns.minX; x <= spawns.maxX; x++) {
            for (int z = spawns.minZ; z <= spawns.maxZ; z++) {
                class_2338 pos = new class_2338(x, currentLavaY, z);
                world.method_8652(pos, acidState, 3);
            }
        }
        ctx.arena.broadcast(class_2561.method_43470("§7Asit seviyesi: §a" + currentLavaY));
    }

    private void handleFinish(class_3222 p) {
        UUID uuid = p.method_5667();
        // Duplicate guard: the first finisher stays in alive above finishY, so tickPerPlayer calls
        // this method for them every tick.
        if (finishedOrder.contains(uuid)) return; // already finished

        // Set before the player is appended; onTick reads it when choosing the interval at the
        // next rise, and isFirstFinisher needs both it and index 0.
        if (!firstFinishReached) {
            // First player to reach finish — stays in survival with flight and the egg troll
            firstFinishReached = true;
            finishedOrder.add(uuid);

            p.method_7336(class_1934.field_9215);
            // Grant flight abilities
            class_1656 abilities = p.method_31549();
            abilities.field_7478 = true;  // allowFlying
            abilities.field_7479 = true;  // flying
            p.method_7355();

            // Replace any existing items with single slot-0 egg for egg-troll mode
            p.method_31548().method_5448();
            class_1799 troll = new class_1799(class_1802.field_8803, 16);
            troll.method_57379(class_9334.field_49631,
                class_2561.method_43470("Rakip İttirme")
                    .method_27695(class_124.field_1054, class_124.field_1067));
            p.method_31548().method_5447(0, troll);

            p.method_6033(p.method_6063());
            p.method_20803(0);

            p.method_7353(class_2561.method_43470(
                "§6§lHedefe ilk ulaşan sensin! §rUçma + yumurta modu açıldı."), false);
            ctx.arena.broadcast(class_2561.method_43470("§e§l" + p.method_5477().getString()
                + " §6hedefe ulaştı! §rAsit her §c" + config.finisherLockedIntervalSeconds
                + " §rsaniyede yükselecek."));
        } else {
            // Subsequent finishers go spectator
            if (!alive.remove(uuid)) return;
            // Only players still in alive can finish in this branch; anyone already removed
            // returns above without a rank.
            finishedOrder.add(uuid);

            p.method_7336(class_1934.field_9219);
            p.method_7353(class_2561.method_43470(
                "§e§lHedefe ulaştın! §rSıralamayı bekliyorsun."), false);
            ctx.arena.broadcast(class_2561.method_43470("§e" + p.method_5477().getString() + " §rhedefe ulaştı!"));
        }
        // Reached in both branches: a lone racer who finishes first leaves only themselves in
        // alive, so the match ends at once.
        checkEnd();
    }

    /**
     * Force-leave callback (registered in onStart, called by ForceLeaveRegistry).
     *
     * <p>Marks the player as eliminated, a finisher keeping its finish rank (removes from {@code alive},
     * unregisters {@link #PLAYER_TO_GAME} routing) without touching their session.
     */
    private void handleForceLeave(UUID uuid) {
        // Players already out of alive are ignored unless they are the first finisher, so an
        // eliminated player does not trigger a second leave message.
        if (!alive.contains(uuid) && !isFirstFinisher(uuid)) return;

        class_3222 p = ctx.server.method_3760().method_14602(uuid);
        // An offline player is named by the first 8 characters of their UUID string.
        String displayName = (p != null) ? p.method_5477().getString() : uuid.toString().substring(0, 8);
        try {
            ctx.arena.broadcast(class_2561.method_43470("§7" + displayName + " §coyundan ayrıldı."));
        } catch (Throwable ignored) {}

        // Eliminate (drop from alive)
        if (alive.remove(uuid)) {
            // As in onPlayerLeft, a finisher keeps their finish rank; routing is dropped here only
            // for players who were still in alive.
            if (!finishedOrder.contains(uuid)) eliminatedOrder.add(uuid);
            PLAYER_TO_GAME.remove(uuid, this);

            // Drop flight and switch to spectator
            if (p != null) {
                try {
                    class_1656 abilities = p.method_31549();
                    if (abilities.field_7478 || abilities.field_7479) {
                        abilities.field_7478 = false;
                        abilities.field_7479 = false;
                        p.method_7355();
                    }
                    p.method_20803(0);
                    p.method_6033(p.method_6063());
                    p.method_7336(class_1934.field_9219);
                } catch (Throwable ignored) {}
            }
            // The end condition is rechecked only when this call actually removed the player from
            // alive.
            checkEnd();
        }
    }

    private void handleEliminate(class_3222 p) {
        UUID uuid = p.method_5667();
        // The removal doubles as the duplicate guard, so a player hit by two checks is recorded
        // only once.
        if (!alive.remove(uuid)) return;          // already eliminated
        eliminatedOrder.add(uuid);

        p.method_7336(class_1934.field_9219);
        p.method_20803(0);
        p.method_6033(p.method_6063());
        p.method_7353(class_2561.method_43470("§c§lAsit seni yuttu! §rSpectator modundasın."), false);
        ctx.arena.broadcast(class_2561.method_43470("§7" + p.method_5477().getString() + " §relendi."));
        checkEnd();
    }

    /** Match ends once no alive player other than the first finisher remains. */
    private void checkEnd() {
        // endGame may already have run from riseAcid or another path; this guard prevents a second
        // end.
        if (gameState == ParkurState.ENDED) return;
        // Returns as soon as any racer other than the first finisher is found; an empty alive set,
        // or one holding only the first finisher, ends the match.
        for (UUID uuid : alive) {
            if (!isFirstFinisher(uuid)) return; // still have non-first-finisher alive
        }
        endGame();
    }

    private void endGame() {
        if (gameState == ParkurState.ENDED) return;
        // Set before ranking and stop, so any nested call to checkEnd or endGame during the rest
        // of this method returns early.
        gameState = ParkurState.ENDED;

        // Convert any remaining alive players that are not ranked yet to "eliminated" rank
        for (UUID uuid : new HashSet<>(alive)) if (!finishedOrder.contains(uuid) && !eliminatedOrder.contains(uuid)) eliminatedOrder.add(uuid);
        alive.clear();

        // Ranking: finishedOrder first (first finisher rank 1), then eliminatedOrder from last eliminated to first
        List<UUID> ranking = new ArrayList<>(finishedOrder);
        // Example: finishedOrder [A, B] and eliminatedOrder [C, D, E], with C out first, give the
        // ranking A, B, E, D, C.
        for (int i = eliminatedOrder.size() - 1; i >= 0; i--) ranking.add(eliminatedOrder.get(i));

        try {
            ctx.arena.broadcast(class_2561.method_43470("§6§l═══ SONUÇ ═══"));
            for (int i = 0; i < ranking.size(); i++) {
                UUID uuid = ranking.get(i);
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                String name = p != null ? p.method_5477().getString() : uuid.toString().substring(0,8);
                // scoreFor receives the 0-based position and the ranking size, so the displayed
                // rank i + 1 and its points come from the same index.
                int points = scoreFor(i, ranking.size());
                ctx.arena.broadcast(class_2561.method_43470(
                    "§e" + (i + 1) + ". §r" + name + " §7(" + points + " puan)"));
            }
        } catch (Throwable t) {
            ctx.log.warn("Final ranking broadcast failed", t);
        }

        // Rewards run even if the ranking broadcast failed, and a reward failure still lets stop
        // run.
        try { awardRewards(ranking); }
        catch (Throwable t) { ctx.log.warn("Reward distribution failed", t); }

        // Every end through this method stops with VICTORY, including the acid reaching the top.
        stop(EndReason.VICTORY);
    }

    private void awardRewards(List<UUID> ranking) {
        ProfileService ps = ctx.services.getOrNull(ProfileService.class);
        // Without a profile service nobody is rewarded, but the match still ends normally.
        if (ps == null) return;
        RewardConfig.Parkur rew = ps.rewards().parkur;
        UUID matchId = ctx.instanceId;

        for (int i = 0; i < ranking.size(); i++) {
            UUID uuid = ranking.get(i);
            boolean finished = finishedOrder.contains(uuid);

            long coins = 0, xp = 0;
            // The placement bonus depends only on the position in the ranking, so a non-finisher
            // in the top three still gets it when fewer than three players finished.
            switch (i) {
                case 0 -> { coins = rew.firstPlaceCoins;  xp = rew.firstPlaceXp; }
                case 1 -> { coins = rew.secondPlaceCoins; xp = rew.secondPlaceXp; }
                case 2 -> { coins = rew.thirdPlaceCoins;  xp = rew.thirdPlaceXp; }
            }

            String reason;
            // Finishers always get the finish bonus on top, with reason parkur_rank_1 to
            // parkur_rank_3 inside the top three and parkur_finish below. Example: a finisher at
            // index 4 gets only the finish bonus, while a non-finisher at index 4 gets nothing.
            if (finished) {
                coins += rew.finishBonusCoins;
                xp += rew.finishBonusXp;
                reason = (i <= 2) ? "parkur_rank_" + (i + 1) : "parkur_finish";
            } else {
                reason = "parkur_rank_" + (i + 1);
            }

            // Players with nothing to gain are skipped, so no profile call or broadcast is made
            // for them.
            if (coins == 0 && xp == 0) continue;
            try {
                // The snapshot taken before the award and the one returned by awardMatchReward
                // both go into the event, so it holds the change; offline players are still
                // awarded but get no broadcast.
                ProfileSnapshot before = ps.snapshot(uuid);
                ProfileSnapshot after  = ps.awardMatchReward(uuid, coins, xp, reason, "parkur", matchId);
                class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) RewardBroadcast.send(p, new ProfileUpdateEvent(uuid, before, after, reason));
            } catch (Throwable t) {
                ctx.log.warn("awardRewards for {} failed", uuid, t);
            }
        }
    }

    /**
     * Linear score from 15 (rank 1) to 0 (last).
     * Single-participant arenas get max score.
     */
    static int scoreFor(int rank, int total) {
        // Examples: with 4 players, ranks 0 to 3 score 15, 10, 5 and 0; with 3 players, rank 1
        // scores 7.5, which rounds to 8. The single-player branch also avoids dividing by zero.
        if (total <= 1) return 15;
        double s = 15.0 * (total - 1 - rank) / (total - 1);
        return (int) Math.round(s);
    }

    // ----- Global callback dispatch -----

    private static void installGlobalCallbacks() {
        if (!CALLBACKS_INSTALLED.compareAndSet(false, true)) return;

        UseItemCallback.EVENT.register((player, world, hand) -> {
            // When method_8608 is true, the player is not a class_3222, or no game is routed for
            // them, field_5811 is returned without touching any game.
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            ParkurGame game = PLAYER_TO_GAME.get(sp.method_5667());
            if (game == null) return class_1269.field_5811;
            return game.handleUseItem(sp, hand);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            ParkurGame game = PLAYER_TO_GAME.get(sp.method_5667());
            if (game == null) return class_1269.field_5811;
            return game.handleUseBlock(sp, hand, hit);
        });
    }

    private class_1269 handleUseItem(class_3222 sp, class_1268 hand) {
        // All use handling is limited to PLAYING, so during GRACE the items work without this game
        // applying any effect or cooldown.
        if (stopping.get()) return class_1269.field_5811;
        if (gameState != ParkurState.PLAYING) return class_1269.field_5811;

        UUID uuid = sp.method_5667();
        // The first finisher passes this check even after being removed from alive.
        if (!alive.contains(uuid) && !isFirstFinisher(uuid)) return class_1269.field_5811;

        class_1799 stack = sp.method_5998(hand);

        // With the snowball feature off, that item falls through to the final return like any
        // unhandled item.
        if (stack.method_31574(class_1802.field_8543) && config.snowballCheckpointEnabled) {
            teleportToCheckpoint(sp);
            return class_1269.field_5814;
        }
        if (stack.method_31574(class_1802.field_8803)) {
            // First finisher throws eggs without cooldown
            if (isFirstFinisher(uuid)) return class_1269.field_5811;
            net.belrorex.engine.skill.SkillCooldownService cd =
                ctx.services.getOrNull(net.belrorex.engine.skill.SkillCooldownService.class);
            // The cooldown is checked before it is set, so a throw during it is refused and the
            // remaining time is shown rounded up: 1500 ms left shows 2s, and exactly 1000 ms shows
            // 1s.
            if (cd != null && cd.isOnCooldown(uuid, "parkur_egg")) {
                long remainingSec = (cd.remainingMillis(uuid, "parkur_egg") + 999L) / 1000L;
                sp.method_7353(class_2561.method_43470("§7Yumurta bekleme süresi: §e" + remainingSec + "s"), true);
                return class_1269.field_5814;
            }
            // The cooldown starts at the moment the throw is allowed and lasts eggCooldownSeconds
            // times 1000 ms.
            if (cd != null) cd.set(uuid, "parkur_egg", config.eggCooldownSeconds * 1000L);
            return class_1269.field_5811; // let the vanilla egg throw proceed
        }
        if (stack.method_31574(class_1802.field_8639)) {
            return tryFireworkBoost(sp);
        }
        return class_1269.field_5811;
    }

    private class_1269 handleUseBlock(class_3222 sp, class_1268 hand, class_3965 hit) {
        if (stopping.get()) return class_1269.field_5811;
        if (gameState != ParkurState.PLAYING) return class_1269.field_5811;

        UUID uuid = sp.method_5667();
        if (!alive.contains(uuid) && !isFirstFinisher(uuid)) return class_1269.field_5811;

        class_1799 stack = sp.method_5998(hand);
        // Only the firework is handled on blocks, so using it against a block gives the same boost
        // and shares the same cooldown as using it in the air.
        if (stack.method_31574(class_1802.field_8639)) {
            return tryFireworkBoost(sp);
        }
        return class_1269.field_5811;
    }

    private class_1269 tryFireworkBoost(class_3222 sp) {
        UUID uuid = sp.method_5667();
        net.belrorex.engine.skill.SkillCooldownService cd =
            ctx.services.getOrNull(net.belrorex.engine.skill.SkillCooldownService.class);
        if (cd != null && cd.isOnCooldown(uuid, "parkur_firework")) {
            long remainingSec = (cd.remainingMillis(uuid, "parkur_firework") + 999L) / 1000L;
            sp.method_7353(class_2561.method_43470("§7Havai fişek bekleme süresi: §e" + remainingSec + "s"), true);
            return class_1269.field_5814; // consume the "use" to prevent fall-through
        }
        class_243 v = sp.method_18798();
        // The vertical velocity is set to a fixed 1.4, not config.diamondBoostVelocity, and
        // horizontal motion is kept; the sound is played at pitch 1.0, against the jump pad's 1.5.
        sp.method_18800(v.field_1352, 1.4, v.field_1350);
        sp.field_13987.method_14364(new class_2743(sp));
        ctx.arena.world().method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(),
            class_3417.field_14702, class_3419.field_15248, 1.0f, 1.0f);
        // The cooldown is set after the boost and only when the service exists; without it, every
        // use boosts.
        if (cd != null) cd.set(uuid, "parkur_firework", config.fireworkCooldownSeconds * 1000L);
        return class_1269.field_5814;
    }

    /** Returns true if the player is alive or has finished in this match. */
    public boolean isInGame(UUID uuid) {
        // Finishers stay in finishedOrder after leaving alive, so they still count as in the game;
        // eliminated players do not.
        return alive.contains(uuid) || finishedOrder.contains(uuid);
    }

    public int eggKnockbackBlocks() { return config.eggKnockbackBlocks; }

    // ----- Read-only accessors for ParkurScoreboard -----

    public long playingStartTick() { return playingStartTick; }
    /**
     * These read volatile fields or concurrent collections directly, so each value is current at
     * the call, but separate calls can reflect different moments of the match.
     */
    public boolean isPlaying() { return gameState == ParkurState.PLAYING; }
    public int aliveCount() { return alive.size(); }
    public int finishedCount() { return finishedOrder.size(); }
    public int eliminatedCount() { return eliminatedOrder.size(); }
    public int currentLavaY() { return currentLavaY; }
    /**
     * Reads spawns, so it relies on onStart having assigned them.
     */
    public int finishY() { return spawns.finishY; }
    public int lavaStartY() { return spawns.lavaStartY; }
    /** Copy of finished UUIDs in finish order (index 0 = first to finish). */
    public List<UUID> finishedOrderSnapshot() { return List.copyOf(finishedOrder); }
    /** Copy of currently alive UUIDs. */
    public List<UUID> aliveSnapshot() { return List.copyOf(alive); }
    /** Returns the 1-based finish rank of the player (first = 1), or -1 if not yet finished. */
    public int rankOf(UUID uuid) {
        // Example: the first finisher at index 0 returns 1, and a player who never finished
        // returns -1.
        int idx = finishedOrder.indexOf(uuid);
        return idx >= 0 ? idx + 1 : -1;
    }
    /** Returns the path of the arena template id. */
    public String templateIdPath() { return ctx.arena.templateId().method_12832(); }
}

package net.belrorex.modes.lavarising;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.belrorex.engine.core.AbstractMinigame;
import net.belrorex.engine.core.EndReason;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.RewardConfig;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.MatchScoreboardSource;
import net.belrorex.engine.ui.scoreboard.ScoreboardOrchestrator;
import net.belrorex.lavarising.LavaRisingMinigame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lava Rising runtime.
 *
 * <p>Akış: GRACE → (variant 2: ARENA_PREP) → RISING (lav her
 * effectiveRiseIntervalTicks'te bir Y yükselir, Y=−1'den başlar). Variant 1:
 * border GRACE başında kapanır, GRACE bitiminde doğrudan RISING.
 *
 * <p><b>Lav motoru:</b> her "yükselme" adımında, oyuncuların yakınındaki yüklü
 * chunk'larda o Y yüksekliğinde hâlâ hava/su gibi değiştirilebilir blokları lav
 * yapıyor. İş, tick başına sınırlı bir bütçeyle kuyruktan işleniyor.
 *
 * <p><b>Death multiplexing:</b> ServerLivingEntityEvents.AFTER_DEATH global bir
 * statik listener olduğu için static {@code PLAYER_TO_GAME} map'i üzerinden
 * uuid→instance routing yapıyoruz. Bir instance stop edildiğinde kendi
 * uuid'lerini map'ten siliyor — ölüm olayı tutarsızlaşmıyor.
 */
public final class LavaRisingGame extends AbstractMinigame implements MatchScoreboardSource {

    /** Static dispatch: bir oyuncunun ölümü/respawn'ı doğru instance'a yönlendirilir. */
    private static final ConcurrentHashMap<java.util.UUID, LavaRisingGame> PLAYER_TO_GAME =
        new ConcurrentHashMap<>();

    /**
     * Guards the one-time listener registration shared by all instances.
     */
    private static final AtomicBoolean DEATH_HOOK_INSTALLED = new AtomicBoolean(false);

    // ========== Yapılandırma ==========
    private final int variant;
    private final LavaRisingConfig config;
    private final LavaRisingSpawns spawns;

    // ========== Runtime durum ==========
    private volatile LavaRisingPhase phase;
    private volatile int phaseTicksRemaining;
    private volatile int currentLavaY = START_Y; // -1 = START_Y (başlangıçta lav yok)

    /**
     * Effective rise interval — populated from {@code config.riseIntervalTicks}
     * at match start; may be changed at runtime via
     * {@link #setEffectiveRiseIntervalTicks(int)} while the tick loop reads it.
     */
    private volatile int effectiveRiseIntervalTicks;

    /** Match start in game ticks (set in {@link #onStart()}). -1 = not started. */
    private volatile long matchStartTick = -1L;
    /** Tick when the rising phase started (after grace + arena prep). -1 = not yet. */
    private volatile long risingStartTick = -1L;

    /**
     * alive and deadOrder are disjoint. A uuid moves from alive to deadOrder once, in elimination
     * order.
     */
    private final List<java.util.UUID> alive = new CopyOnWriteArrayList<>();
    private final List<java.util.UUID> deadOrder = new CopyOnWriteArrayList<>();
    /** uuid → kill count for the current match. */
    private final Map<java.util.UUID, Integer> killsByPlayer =
        new HashMap<>();

    private final AtomicBoolean stopping = new AtomicBoolean(false);

    // ========== Tick aralıkları ==========
    private int riseTickCounter = 0;
    /**
     * Counts ticks up to the 20-tick rescan.
     */
    private int chunkScanCounter = 0;

    /** Lowest Y the lava fill starts from. */
    private static final int START_Y = -1;

    /** Bounded fill budget per server tick so lava doesn't blow up the TPS. */
    private static final int FILL_BUDGET_PER_TICK = 15000;

    // ========== Lav fiziği ==========
    /** Chunk-pos packed long → son işlenen Y. */
    private final Map<Long, Integer> chunkLavaY = new HashMap<>();

    /**
     * Pending fill işleri. Her (chunk, Y-aralığı) için bir task — curX/curZ step
     * step slot'lar; budget dolduğunda yarıda durur, sonraki tick devam eder.
     */
    private final Deque<FillTask> fillQueue = new ArrayDeque<>();

    /** Oyuncularımızın yakınındaki chunk'lar — cache, 20 tick'te bir yeniden hesaplanır. */
    private final Set<Long> nearbyChunks = new HashSet<>();

    /** [arenaCenterX - size/2, +]. Re-computed onStart — cheap. */
    private int minX, maxX, minZ, maxZ;

    /** (chunkX, chunkZ) + fromY + toY → artımsal kolon doldurma. */
    private static final class FillTask {
        /**
         * curY starts at fromY. curX and curZ are offsets inside the chunk, 0..15.
         */
        final long chunkPos;
        final int fromY, toY;
        int curX = 0, curZ = 0;
        int curY;

        FillTask(long chunkPos, int fromY, int toY) {
            this.chunkPos = chunkPos;
            this.fromY = fromY;
            this.toY = toY;
            this.curY = fromY;
        }

        /** @return true bitti */
        boolean step() {
            // Advances after the current slot has been processed, X fastest, then Z, then Y. One Y
            // layer is 16 × 16 = 256 slots, and toY is inclusive. fromY -1 with toY 3 is 5 layers,
            // or 1280 steps. It returns true only after slot (15, 15, toY).
            curX++;
            if (curX >= 16) {
                curX = 0;
                curZ++;
                if (curZ >= 16) {
                    curZ = 0;
                    curY++;
                    if (curY > toY) return true;
                }
            }
            return false;
        }

        class_1923 chunk() {
            return new class_1923(chunkPos);
        }
    }

    public LavaRisingGame(@NotNull GameContext ctx, int variant) {
        super(ctx);
        this.variant = variant;
        if (variant != 1 && variant != 2) {
            throw new IllegalArgumentException("variant must be 1 or 2, got " + variant);
        }
        // The game cannot start without a registered config or spawns for the arena template.
        // Either one missing fails construction.
        this.config = ctx.services.getOrNull(LavaRisingConfig.class);
        if (config == null) {
            throw new IllegalStateException("LavaRisingConfig not registered on services");
        }
        LavaRisingSpawns found = LavaRisingMinigame.spawnsFor(ctx.arena.templateId());
        if (found == null) {
            throw new IllegalStateException(
                "LavaRisingSpawns missing for template " + ctx.arena.templateId());
        }
        this.spawns = found;
        // This seeds the runtime interval. Later changes go through setEffectiveRiseIntervalTicks.
        this.effectiveRiseIntervalTicks = config.riseIntervalTicks;
    }

    // =========================================================
    // LIFECYCLE
    // =========================================================

    @Override
    protected void onStart() {
        class_3218 world = world();
        try {
            ctx.server.method_3776(net.minecraft.class_1267.field_5802, true);
        } catch (Throwable ignored) { /* best-effort */ }

        // Gamerule'lar.
        net.minecraft.class_1928 rules = world.method_64395();
        rules.method_76186(net.minecraft.class_1928.field_20635, true, ctx.server);
        rules.method_76186(net.minecraft.class_1928.field_19395, true, ctx.server);
        rules.method_76186(net.minecraft.class_1928.field_19390, false, ctx.server);

        // Death callback'i bir kez kur.
        if (DEATH_HOOK_INSTALLED.compareAndSet(false, true)) {
            // This runs once per process. The same two listeners then serve every instance through
            // PLAYER_TO_GAME, so they must never reference this particular instance.
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
                if (!(entity instanceof net.minecraft.class_3222 sp)) return;
                LavaRisingGame game = PLAYER_TO_GAME.get(sp.method_5667());
                if (game == null) return; // oyuncu artık pool'da değil
                java.util.UUID killer = null;
                net.minecraft.class_1297 attacker = source.method_5529();
                if (attacker instanceof net.minecraft.class_3222 killerPlayer) {
                    killer = killerPlayer.method_5667();
                }
                game.handleDeath(sp, killer);
            });

            // Respawn callback: only respawns after a death (alive=false) are
            // routed to the owning instance, which keeps the player as a
            // spectator in the arena world.
            net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
                // Respawns that do not follow a death (alive == true) are ignored, so only deaths
                // leave a player in the spectator path.
                if (alive) return; // ölüm sonrası olmayan respawn
                LavaRisingGame game = PLAYER_TO_GAME.get(newPlayer.method_5667());
                if (game == null) return;
                game.handleRespawn(newPlayer);
            });
        }

        // Phase + count.
        this.phase = LavaRisingPhase.GRACE;
        // For example, 5 minutes gives 5 × 60 × 20 = 6000 ticks.
        this.phaseTicksRemaining = config.graceMinutes * 60 * 20;
        this.matchStartTick = world.method_75260();

        // Arena coordinatları önceden hazırla.
        int half = spawns.arenaSize / 2;
        this.minX = spawns.arenaCenterX - half;
        this.maxX = spawns.arenaCenterX + half;
        this.minZ = spawns.arenaCenterZ - half;
        this.maxZ = spawns.arenaCenterZ + half;

        // Variant 1: border'ı GRACE başında kapat.
        if (variant == 1) {
            setupBorder();
        }

        // Katılımcıları teleport + gamemode.
        for (java.util.UUID uuid : participants()) {
            net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            setupParticipant(p);
        }

        // Register players with the force-leave registry so a forced leave
        // is routed to handleForceLeave.
        net.belrorex.engine.session.ForceLeaveRegistry forceLeave =
            ctx.services.getOrNull(net.belrorex.engine.session.ForceLeaveRegistry.class);
        // Only players added to alive by setupParticipant are registered. Participants who were
        // offline at start are not.
        if (forceLeave != null) {
            for (java.util.UUID uuid : alive) {
                forceLeave.register(uuid, (u, reason) -> handleForceLeave(u));
            }
        }

        // Duyurular.
        ctx.arena.broadcast(class_2561.method_43470(
            "§6§l⚠ LAV YÜKSELİYOR! §r§e" + config.graceMinutes + " §rdakika hazırlık süresi başladı."
        ).method_27692(class_124.field_1054));

        ctx.log.info("LavaRising[{}] started: variant={}, grace={}min, riseInterval={}t, template={}",
            ctx.instanceId, variant, config.graceMinutes, effectiveRiseIntervalTicks, ctx.arena.templateId());

        enterRunning();
    }

    private void setupParticipant(net.minecraft.class_3222 p) {
        java.util.UUID uuid = p.method_5667();
        // Routing is set up before the player joins alive, so a death during the rest of the setup
        // already reaches this instance.
        PLAYER_TO_GAME.put(uuid, this);
        alive.add(uuid);

        // Survival moda al.
        p.method_7336(net.minecraft.class_1934.field_9215);

        // Fly kapat.
        net.minecraft.class_1656 abilities = p.method_31549();
        if (abilities.field_7478 || abilities.field_7479) {
            abilities.field_7478 = false;
            abilities.field_7479 = false;
            p.method_7355();
        }

        // Full restore.
        p.method_6033(p.method_6063());
        p.method_7344().method_7580(20);
        p.method_7344().method_7581(5f);
        p.method_20803(0);
        p.method_31548().method_5448();

        // Starter kit: 24 steak.
        net.minecraft.class_1799 steak = new net.minecraft.class_1799(
            net.minecraft.class_1802.field_8176, 24);
        p.method_31548().method_7394(steak);

        // Teleport — arena merkezindeki yerden yukarıda.
        class_3218 world = world();
        int cx = spawns.arenaCenterX, cz = spawns.arenaCenterZ;
        try {
            world.method_8497(cx >> 4, cz >> 4);
            int y = world.method_8624(net.minecraft.class_2902.class_2903.field_13203, cx, cz);
            // If the looked-up Y is not above the method_31607 value, a fixed Y 100 is used. The
            // player is placed one block above that, at the block centre (+0.5).
            if (y <= world.method_31607()) y = 100; // güvenli upper fallback
            p.method_48105(world, cx + 0.5, y + 1.0, cz + 0.5, Set.of(), 0f, 0f, false);
            p.method_18800(0, 0, 0);
            p.method_20803(0);
        } catch (Throwable t) {
            ctx.log.warn("LavaRising[{}] spawn teleport failed for {}", ctx.instanceId, uuid, t);
        }

        // Sidebar scoreboard.
        try {
            ScoreboardOrchestrator orch = ctx.services.getOrNull(ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchEnter(p, this);
        } catch (Throwable t) {
            ctx.log.warn("ScoreboardOrchestrator.onMatchEnter failed for {}", uuid, t);
        }
    }

    // =========================================================
    // TICK
    // =========================================================

    private class_3218 world() {
        return ctx.arena.world();
    }

    @Override
    protected void onTick() {
        if (stopping.get()) return;

        // Maksimum süre aşıldıysa hard cap.
        long elapsedTicks = world().method_75260() - matchStartTick;
        // The cast to long keeps the multiply from overflowing int. 1800 s becomes 36000 ticks,
        // counted from matchStartTick, so grace and arena prep are included.
        if (elapsedTicks >= (long) config.maxDurationSeconds * 20) {
            ctx.log.warn("LavaRising[{}] hard timeout after {}s — stopping",
                ctx.instanceId, config.maxDurationSeconds);
            stop(EndReason.TIMEOUT);
            return;
        }

        switch (phase) {
            case GRACE -> {
                // Decremented before the announcement, so the first value announced is total - 1.
                // A phase of exactly 1200 ticks therefore never shows the one-minute message.
                phaseTicksRemaining--;
                announceCountdown(phaseTicksRemaining, "Lav");
                if (phaseTicksRemaining <= 0) {
                    if (variant == 2) {
                        enterArenaPrep();
                    } else {
                        enterRising();
                    }
                }
            }
            case ARENA_PREP -> {
                phaseTicksRemaining--;
                announceCountdown(phaseTicksRemaining, "Lav");
                if (phaseTicksRemaining <= 0) {
                    enterRising();
                }
            }
            case RISING -> {
                riseTickCounter++;
                // Using >= means that lowering the interval at runtime below the current counter
                // triggers a rise on the next tick instead of stalling.
                if (riseTickCounter >= effectiveRiseIntervalTicks) {
                    riseTickCounter = 0;
                    currentLavaY++;
                    scheduleFillForCurrentY();
                    // currentLavaY only counts up from -1, so broadcasts happen at Y 0, 10, 20 and
                    // so on.
                    if (currentLavaY % 10 == 0) {
                        try {
                            ctx.arena.broadcast(class_2561.method_43470("§cLav Y=" + currentLavaY));
                        } catch (Throwable ignored) {}
                    }
                }
                // Yakındaki oyuncu chunk'larını 20 tick'te bir yeniden topla.
                chunkScanCounter++;
                if (chunkScanCounter >= 20) {
                    chunkScanCounter = 0;
                    scanNearbyChunks();
                }
                // Fill kuyruğunu drenle.
                processFillQueue(FILL_BUDGET_PER_TICK);
            }
            default -> { /* ignore */ }
        }

        // Kazanan kontrolü — alive 1 veya 0 kaldıysa.
        if (phase != null && !deadOrder.isEmpty() && alive.size() <= 1) {
            // Reached only once at least one player has been eliminated, so a match that starts
            // with a single participant does not end at once. It also fires with zero players
            // left: if the last two die in the same tick, the match still ends as VICTORY.
            stop(EndReason.VICTORY);
        }
    }

    private void announceCountdown(int ticksRemaining, String label) {
        if (ticksRemaining < 0) return;
        // 1200 ticks is 60 s and 200 ticks is 10 s at 20 ticks per second.
        if (ticksRemaining == 1200) { // 60s
            ctx.arena.broadcast(class_2561.method_43470("§6⏰ §r" + label + " §e1 dakika §rsonra başlayacak!"));
        }
        if (ticksRemaining == 200) { // 10s
            ctx.arena.broadcast(class_2561.method_43470("§c⚠ §r" + label + " §c10 saniye §rsonra başlayacak!"));
        }
        // Counts 5, 4, 3, 2, 1 at ticks 100, 80, 60, 40 and 20. Zero is not announced.
        if (ticksRemaining > 0 && ticksRemaining <= 100 && ticksRemaining % 20 == 0) {
            int s = ticksRemaining / 20;
            ctx.arena.broadcast(class_2561.method_43470("§e" + s + "§r..."));
        }
    }

    private void enterArenaPrep() {
        phase = LavaRisingPhase.ARENA_PREP;
        phaseTicksRemaining = config.arenaPrepSeconds * 20;

        // Variant 2: border kapat + oyuncuları arena merkezine taşı.
        setupBorder();
        class_3218 world = world();
        int cx = spawns.arenaCenterX, cz = spawns.arenaCenterZ;
        for (java.util.UUID uuid : alive) {
            net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) continue;
            try {
                world.method_8497(cx >> 4, cz >> 4);
                int y = world.method_8624(net.minecraft.class_2902.class_2903.field_13203, cx, cz);
                if (y <= world.method_31607()) y = 100;
                p.method_48105(world, cx + 0.5, y + 1.0, cz + 0.5, Set.of(), 0f, 0f, false);
                p.method_18800(0, 0, 0);
                p.method_20803(0);
            } catch (Throwable t) {
                ctx.log.warn("ARENA_PREP teleport failed for {}", uuid, t);
            }
        }
        ctx.arena.broadcast(class_2561.method_43470(
            "§6§l⚠ Arena hazırlık süresi başladı! §rPvP §ckapalı§r, lav §c"
                + config.arenaPrepSeconds + " saniye§r sonra yükselecek."
        ).method_27692(class_124.field_1065));
        ctx.log.info("LavaRising[{}] GRACE → ARENA_PREP", ctx.instanceId);
    }

    private void enterRising() {
        phase = LavaRisingPhase.RISING;
        this.risingStartTick = world().method_75260();
        // Y -1 is queued right away, and the first increment, one interval later, makes Y 0.
        currentLavaY = START_Y;
        riseTickCounter = 0;
        chunkScanCounter = 0;
        // Leftover chunk state, tasks and scan results are cleared so the fill starts from scratch
        // when RISING begins.
        chunkLavaY.clear();
        fillQueue.clear();
        nearbyChunks.clear();
        scanNearbyChunks();
        // İlk lav katmanını hemen doldurmak için (y=-1) kuyruğu başlat.
        scheduleFillForCurrentY();

        ctx.arena.broadcast(class_2561.method_43470(
            "§4§l☄ LAV YÜKSELMEYE BAŞLADI! §r§4§l⚔ PVP AÇIK!"));
        ctx.log.info("LavaRising[{}] → RISING (riseInterval={}t, Y={})",
            ctx.instanceId, effectiveRiseIntervalTicks, currentLavaY);
    }

    // =========================================================
    // BORDER
    // =========================================================

    private void setupBorder() {
        class_3218 world = world();
        net.minecraft.class_2784 border = world.method_8621();
        // The +0.5 centres the border on the block.
        border.method_11978(spawns.arenaCenterX + 0.5, spawns.arenaCenterZ + 0.5);
        border.method_11969(spawns.arenaSize);
        border.method_11981(0.0);
        border.method_11955(0.5);
        border.method_11967(5);

        net.minecraft.class_5889 packet =
            new net.minecraft.class_5889(border);
        // The packet goes to every player in the arena world, not only participants.
        for (net.minecraft.class_3222 p : world.method_18456()) {
            if (p.field_13987 != null) {
                p.field_13987.method_14364(packet);
            }
        }
        ctx.log.info("LavaRising[{}] border closed: center=({},{}), size={}",
            ctx.instanceId, spawns.arenaCenterX, spawns.arenaCenterZ, spawns.arenaSize);
    }

    // =========================================================
    // CHUNK SCAN & LAVA FILL
    // =========================================================

    /**
     * Tüm yaşayan, spectator olmayan oyuncuların etrafında arena boyutuna göre
     * hesaplanan yarıçaptaki yüklü chunk'ları seç. Yeni giren chunk'lar için
     * fillQueue'ya iş ekler; {@link #scheduleFillForCurrentY()} sonraki
     * yükselmeleri kuyruğa alır.
     */
    private void scanNearbyChunks() {
        // The radius is at least 4 chunks and grows with the arena. Size 200 gives 100 / 16 + 2 =
        // 8, which is 17 × 17 = 289 chunks per player. Size 64 gives 2 + 2 = 4.
        int radius = Math.max(4, (spawns.arenaSize / 2) / 16 + 2);
        class_3218 world = world();
        Set<Long> newNearby = new HashSet<>();
        for (java.util.UUID uuid : alive) {
            net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
            // Eliminated players are spectators, so they do not pull chunks into the fill.
            if (p == null || p.method_7325()) continue;
            class_1923 pc = new class_1923(p.method_24515());
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int cx = pc.field_9181 + dx;
                    int cz = pc.field_9180 + dz;
                    if (!world.method_8393(cx, cz)) continue;
                    newNearby.add(class_1923.method_8331(cx, cz));
                }
            }
        }
        // Yeni bulunan chunk'ları son işlenen Y'den currentLavaY'ye kadar
        // doldurmak için kuyruğa al; chunkLavaY güncellenmeden ÖNCE son lav
        // seviyesi okunur.
        for (Long key : newNearby) {
            // Chunks that were already nearby get their new layers from scheduleFillForCurrentY on
            // each rise, so only chunks new to this scan need catching up here.
            if (nearbyChunks.contains(key)) continue;
            // A chunk never seen before defaults to START_Y - 1 = -2, so fromY becomes max(-1, -1)
            // = -1 and the whole column from the bottom layer up to currentLavaY is filled. A
            // chunk that left the scan and came back keeps its old entry, so only the missing gap
            // is filled. For example, lastY 4 and currentLavaY 9 queue Y 5..9.
            int lastY = chunkLavaY.getOrDefault(key, START_Y - 1);
            if (lastY < currentLavaY) {
                int fromY = Math.max(START_Y, lastY + 1);
                fillQueue.add(new FillTask(key, fromY, currentLavaY));
                // The level is recorded when the task is queued, not when it finishes. Later scans
                // and rises rely on this entry to avoid queueing the same layers twice.
                chunkLavaY.put(key, currentLavaY);
            }
        }
        nearbyChunks.clear();
        nearbyChunks.addAll(newNearby);
    }

    /** currentY için tüm yakın chunk'ları kuyruğa alır. */
    private void scheduleFillForCurrentY() {
        int y = currentLavaY;
        for (Long key : nearbyChunks) {
            int lastY = chunkLavaY.getOrDefault(key, START_Y - 1);
            if (lastY >= y) continue;
            int fromY = Math.max(START_Y, lastY + 1);
            fillQueue.add(new FillTask(key, fromY, y));
            chunkLavaY.put(key, y);
        }
    }

    /**
     * Fill kuyruğundan en fazla {@code budget} slot tüket. Bir slot = bir
     * (x,y,z) ofseti kontrol; chunk unloaded ise task atılır; arena sınırları
     * dışında ise skip; değiştirilebilir blok ise lava yaz; diğer bloklara
     * dokunma (mağara zemini, mimari vs.).
     */
    private void processFillQueue(int budget) {
        class_3218 world = world();
        while (!fillQueue.isEmpty() && budget > 0) {
            FillTask task = fillQueue.peek();
            class_1923 cp = task.chunk();
            // An unloaded chunk drops its whole task without spending budget, and those layers are
            // not retried because chunkLavaY already counts them as queued.
            if (!world.method_8393(cp.field_9181, cp.field_9180)) {
                // Chunk unloaded — task'ı at.
                fillQueue.poll();
                continue;
            }
            int blockX = cp.method_8326() + task.curX;
            int blockZ = cp.method_8328() + task.curZ;
            // isInArena is inclusive on both ends. With arenaSize 100 and centre 0, it accepts X
            // -50..50, which is 101 columns.
            if (!isInArena(blockX, blockZ)) { /* skip, advance below */ }
            else {
                class_2338 pos = new class_2338(blockX, task.curY, blockZ);
                net.minecraft.class_2680 state = world.method_8320(pos);
                if (canReplace(state)) {
                    world.method_8652(pos, net.minecraft.class_2246.field_10164.method_9564(), 2);
                }
            }
            // Slots outside the arena still cost budget. 15000 slots is about 58 full chunk layers
            // per tick (15000 / 256).
            budget--;
            // The task stays at the head of the queue until it finishes, so tasks are worked
            // through strictly one after another.
            if (task.step()) {
                // Task bitti — kuyruktan çıkar.
                fillQueue.poll();
            }
        }
    }

    private boolean isInArena(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Lava to overwrite: arena yapılarına dokunmamak için yalnızca hava/su ve
     * birkaç sabit bloğu değiştiriyoruz.
     */
    private static boolean canReplace(net.minecraft.class_2680 state) {
        net.minecraft.class_2248 block = state.method_26204();
        // Only these listed blocks are turned into lava. Anything else in the column is left in
        // place.
        return block == net.minecraft.class_2246.field_10124            // air
            || block == net.minecraft.class_2246.field_10543
            || block == net.minecraft.class_2246.field_10382
            || block == net.minecraft.class_2246.field_10479
            || block == net.minecraft.class_2246.field_10214;
    }

    // =========================================================
    // DEATH / RESPAWN
    // =========================================================

    /** Engine'in force-leave yolundan çağrılır — online oyuncu için handleDeath
     *  yeniden kullanılır; offline oyuncu doğrudan elenmiş sayılır. */
    private void handleForceLeave(java.util.UUID uuid) {
        if (!alive.contains(uuid)) return;
        net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
        String displayName = (p != null) ? p.method_5477().getString() : uuid.toString().substring(0, 8);
        try {
            ctx.arena.broadcast(class_2561.method_43470("§7" + displayName + " §coyundan ayrıldı."));
        } catch (Throwable ignored) {}
        // The online path goes through handleDeath with no killer, so a leave never credits a
        // kill. The offline path skips the "remaining" broadcast.
        if (p != null) {
            handleDeath(p, null);
        } else {
            // Player gone — drop from alive but treat as eliminated for win check.
            alive.remove(uuid);
            deadOrder.add(uuid);
        }
    }

    private void handleDeath(net.minecraft.class_3222 sp, @Nullable java.util.UUID killerUuid) {
    	java.util.UUID uuid = sp.method_5667();
        // Deaths before onStart has set a phase, or after ENDING, change nothing.
        if (phase == null) return;
        if (phase == LavaRisingPhase.ENDING) return;
        // remove returning false covers duplicate death events and players already eliminated, so
        // each uuid enters deadOrder at most once.
        if (!alive.remove(uuid)) return;
        deadOrder.add(uuid);

        // Count the kill for the killer. Self-kills and killers who are not
        // participants of this match don't count.
        if (killerUuid != null
            && !killerUuid.equals(uuid)
            && participants().contains(killerUuid)) {
            killsByPlayer.merge(killerUuid, 1, Integer::sum);
        }

        try {
            ctx.arena.broadcast(class_2561.method_43470("§7" + sp.method_5477().getString()
                + " §relendi! §8Kalan: §c" + alive.size()));
        } catch (Throwable ignored) {}
        // Flip to spectator immediately on the death event; handleRespawn
        // applies the same mode again after the respawn.
        try {
            sp.method_7336(net.minecraft.class_1934.field_9219);
        } catch (Throwable ignored) {}
    }

    private void handleRespawn(net.minecraft.class_3222 newPlayer) {
        // Respawned eliminated players stay as spectators.
        try {
            newPlayer.method_7336(net.minecraft.class_1934.field_9219);
        } catch (Throwable ignored) {}
        // Put them back above the arena centre in the arena world.
        class_3218 arenaWorld = world();
        int cx = spawns.arenaCenterX, cz = spawns.arenaCenterZ;
        try {
            arenaWorld.method_8497(cx >> 4, cz >> 4);
            int y = arenaWorld.method_8624(net.minecraft.class_2902.class_2903.field_13203, cx, cz);
            if (y <= arenaWorld.method_31607()) y = 100;
            // Respawned spectators are placed 8 blocks above the surface, unlike the 1 block used
            // for live players.
            newPlayer.method_48105(arenaWorld, cx + 0.5, y + 8, cz + 0.5, Set.of(), 0f, 0f, false);
        } catch (Throwable t) {
            ctx.log.warn("LavaRising[{}] respawn teleport failed for {}", ctx.instanceId, newPlayer.method_5667(), t);
        }
    }

    // =========================================================
    // PLAYER LEFT
    // =========================================================

    @Override
    protected void onPlayerLeft(PlayerSession session) {
        java.util.UUID uuid = session.uuid();
        // This is a conditional removal: the entry is dropped only while it still points to this
        // instance, so a player already mapped to another match keeps that routing.
        PLAYER_TO_GAME.remove(uuid, this);
        // onStop unregisters only the remaining participants, so a leaver's callback goes here.
        net.belrorex.engine.session.ForceLeaveRegistry forceLeave =
                ctx.services.getOrNull(net.belrorex.engine.session.ForceLeaveRegistry.class);
        if (forceLeave != null) forceLeave.unregister(uuid);
        boolean wasAlive = alive.remove(uuid);
        if (wasAlive) {
            deadOrder.add(uuid);
            try {
                ctx.arena.broadcast(class_2561.method_43470("§7" + session.name() + " §rmaçtan ayrıldı."));
            } catch (Throwable ignored) {}
        }
        try {
            ScoreboardOrchestrator orch = ctx.services.getOrNull(ScoreboardOrchestrator.class);
            if (orch != null) orch.onMatchExit(uuid);
        } catch (Throwable ignored) {}
    }

    // =========================================================
    // ENDING + STOP
    // =========================================================

    @Override
    protected void onEnding(EndReason reason) {
        // ENDING'e geç, tick döngüsünü durdur ve sonucu duyur.
        phase = LavaRisingPhase.ENDING;
        // onTick returns early from now on, and handleDeath ignores ENDING, so no further
        // eliminations change the placement.
        stopping.set(true);
        String resultLine = switch (reason) {
            case VICTORY -> "§a§lTur sona erdi!";
            case TIMEOUT -> "§7Süre doldu — tur sona erdi.";
            case INSUFFICIENT_PLAYERS -> "§7Tur iptal — yeterli oyuncu yok.";
            case ABORTED -> "§7Tur yönetici tarafından sonlandırıldı.";
            case SERVER_SHUTDOWN -> "§7Sunucu kapanıyor — tur iptal edildi.";
            case ERROR -> "§7Tur motor hatasıyla sona erdi.";
            default -> "§7Tur sona erdi.";
        };
        try {
            ctx.arena.broadcast(class_2561.method_43470(resultLine));
        } catch (Throwable t) {
            ctx.log.warn("Result broadcast failed", t);
        }
        // Match rewards are only distributed for VICTORY and TIMEOUT.
        if (reason == EndReason.VICTORY || reason == EndReason.TIMEOUT) {
            // This runs before onStop clears alive and deadOrder, and placement is built from
            // those lists.
            try {
                awardRewards();
            } catch (Throwable t) {
                ctx.log.warn("Reward distribution failed", t);
            }
        }
        // Rewards and the result broadcast are done before the engine's own ending step.
        super.onEnding(reason);
    }

    /**
     * Per-rank rewards. Skipped silently when ProfileService isn't bound.
     *
     * <p>Rank order:
     * <ol>
     *   <li>Players currently in {@link #alive} come first; only the first
     *       of them gets the rank-1 reward.</li>
     *   <li>{@link #deadOrder} is appended in reverse elimination order — the
     *       most recently eliminated player ranks highest among the dead.</li>
     * </ol>
     *
     * <p>Per-kill bonus comes from {@code RewardConfig.LavaRising.perKillCoins/Xp};
     * kill counts land in {@link #killsByPlayer} from the death-event hook and
     * are added on top of the rank reward. Players with neither a rank reward
     * nor kills get nothing.
     */
    private void awardRewards() {
        ProfileService profiles = ctx.services.getOrNull(ProfileService.class);
        if (profiles == null) return;
        RewardConfig.LavaRising rewards = profiles.rewards().lavarising;
        java.util.UUID matchId = ctx.instanceId;

        // Reverse-ordered eliminations + alive first → match placement.
        List<java.util.UUID> placement = new ArrayList<>();
        // alive keeps the order players were added in setupParticipant. On TIMEOUT with several
        // survivors, the second and third survivors take ranks 2 and 3.
        placement.addAll(alive);
        // For example, alive [A] and deadOrder [B, C, D] give the placement A, D, C, B. A is rank
        // 1, D is rank 2, C is rank 3, and B gets kill bonus only.
        for (int i = deadOrder.size() - 1; i >= 0; i--) {
            placement.add(deadOrder.get(i));
        }

        for (int i = 0; i < placement.size(); i++) {
            java.util.UUID uuid = placement.get(i);
            long coins = 0L;
            long xp = 0L;
            String reason;
            switch (i) {
                case 0 -> {
                    coins = rewards.winnerCoins;
                    xp = rewards.winnerXp;
                    reason = "lavarising_rank_1";
                }
                case 1 -> {
                    coins = rewards.secondPlaceCoins;
                    xp = rewards.secondPlaceXp;
                    reason = "lavarising_rank_2";
                }
                case 2 -> {
                    coins = rewards.thirdPlaceCoins;
                    xp = rewards.thirdPlaceXp;
                    reason = "lavarising_rank_3";
                }
                default -> {
                    // Rank 4 and below: kill bonus only.
                    reason = "lavarising_kills";
                }
            }
            // The kill bonus stacks on any rank reward. For example, 3 kills at perKillCoins 5 add
            // 15 coins.
            int kills = killsByPlayer.getOrDefault(uuid, 0);
            if (kills > 0) {
                coins += kills * rewards.perKillCoins;
                xp += kills * rewards.perKillXp;
            }
            // Players with no rank reward and no kills get no profile write and no message.
            if (coins == 0L && xp == 0L) continue;

            try {
                // The snapshot is taken before the award so the update event can show the change.
                net.belrorex.engine.profile.ProfileSnapshot before = profiles.snapshot(uuid);
                net.belrorex.engine.profile.ProfileSnapshot after =
                    profiles.awardMatchReward(uuid, coins, xp, reason, "lavarising", matchId);
                net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
                if (p != null) {
                    net.belrorex.engine.profile.RewardBroadcast.send(p,
                        new net.belrorex.engine.profile.ProfileUpdateEvent(uuid, before, after, reason));
                }
            } catch (Throwable t) {
                ctx.log.warn("awardRewards for {} failed", uuid, t);
            }
        }
    }

    @Override
    protected void onStop(EndReason reason) {
        stopping.set(true);
        ctx.log.info("LavaRising[{}] stopping reason={}", ctx.instanceId, reason);

        // Unregister from the force-leave registry before tear-down.
        net.belrorex.engine.session.ForceLeaveRegistry forceLeave =
            ctx.services.getOrNull(net.belrorex.engine.session.ForceLeaveRegistry.class);
        if (forceLeave != null) {
            // Unregisters by participants rather than alive, so eliminated and departed players
            // are covered too.
            for (java.util.UUID uuid : participants()) forceLeave.unregister(uuid);
        }

        class_3218 overworld = ctx.server.method_30002();
        // With no overworld there is no hub, and players are cleaned up without being teleported.
        class_2338 hub = overworld != null
            ? overworld.method_74854().method_74897()
            : null;

        for (java.util.UUID uuid : participants()) {
            cleanupParticipant(uuid, overworld, hub);
        }
        alive.clear();
        deadOrder.clear();
        ctx.log.info("LavaRising[{}] cleanup complete", ctx.instanceId);
    }

    /**
     * Oyuncu temizliği — bir sonraki match'e ghost item/velocity yansımasın.
     * Hatalar loglanır; bir oyuncunun hatası diğer oyuncuların temizliğini
     * durdurmaz.
     */
    private void cleanupParticipant(java.util.UUID uuid,
        @Nullable class_3218 overworld, @Nullable class_2338 hub) {
        // Each player has their own try block, so one failure does not stop cleanup of the rest.
        try {
            // 1) Death listener'dan çıkar.
            PLAYER_TO_GAME.remove(uuid, this);

            net.minecraft.class_3222 p = ctx.server.method_3760().method_14602(uuid);
            if (p == null) return; // offline
            // 2) Fly kapat.
            net.minecraft.class_1656 abilities = p.method_31549();
            if (abilities.field_7478 || abilities.field_7479) {
                abilities.field_7478 = false;
                abilities.field_7479 = false;
                p.method_7355();
            }

            // 3) Envanter temizle — ghost item önlemi.
            p.method_31548().method_5448();

            // 4) HP/hunger reset.
            p.method_6033(p.method_6063());
            p.method_7344().method_7580(20);
            p.method_20803(0);

            // 5) Gamemode → SURVIVAL.
            p.method_7336(net.minecraft.class_1934.field_9215);

            // 6) Hub'a taşı.
            if (overworld != null && hub != null) {
                p.method_48105(overworld, hub.method_10263() + 0.5, hub.method_10264(),
                    hub.method_10260() + 0.5, Set.of(), 0f, 0f, false);
            }

            // 7) Scoreboard orchestrator temizliği.
            try {
                ScoreboardOrchestrator orch = ctx.services.getOrNull(ScoreboardOrchestrator.class);
                if (orch != null) orch.onMatchExit(uuid);
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            ctx.log.warn("Cleanup failed for player {}", uuid, t);
        }
    }

    // =========================================================
    // ACCESSORS — scoreboard / debug / admin commands
    // =========================================================

    public int variant() { return variant; }
    public LavaRisingPhase lavaPhase() { return phase; }
    public int phaseTicksRemaining() { return phaseTicksRemaining; }
    public int currentLavaY() { return currentLavaY; }
    public int aliveCount() { return alive.size(); }
    public int deadCount() { return deadOrder.size(); }
    public long matchStartTick() { return matchStartTick; }
    public long risingStartTick() { return risingStartTick; }
    public int effectiveRiseIntervalTicks() { return effectiveRiseIntervalTicks; }

    /** Clamps to ≥ 1 tick. */
    public void setEffectiveRiseIntervalTicks(int ticks) {
        // Zero or negative input becomes 1, meaning the lava rises every tick.
        this.effectiveRiseIntervalTicks = ticks < 1 ? 1 : ticks;
    }

    /**
     * Path part of the minigame template id.
     */
    public String templateIdPath() {
        return ctx.arena.templateId().method_12832();
    }

    // =========================================================
    // MatchScoreboardSource
    // =========================================================

    @Override
    public @NotNull BoardTemplate render(@NotNull net.minecraft.server.MinecraftServer server,
                                         @NotNull net.minecraft.class_3222 viewer) {
        return LavaRisingScoreboard.render(this, server, viewer);
    }
}

package net.belrorex.morphhunt.ability.impl;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.morphhunt.ability.Ability;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Morphs the player into the block they look at (20-block server-side
 * ray-trace) via {@link MorphEngine#morphAsBlock}.
 *
 * <p><b>Duration</b>: 25 seconds via {@link #activate}, tracked in
 * {@link #ACTIVE_MORPHS}. Expired entries are cleared by
 * {@link #expireIfDue}, which calls {@link MorphEngine#unmorph}
 * to restore the player.</p>
 */
public final class BlockMorphAbility implements Ability {

    /**
     * The only instance; the constructor is private.
     */
    public static final BlockMorphAbility INSTANCE = new BlockMorphAbility();

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntBlockMorph");

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "block_morph");

    /** 25 seconds × 20 ticks per second. */
    private static final int DURATION_TICKS = 25 * 20;

    /** Morphed block position and the world tick at which the morph expires. */
    public record MorphState(class_2338 targetBlock, long expiryTick) {}
    /** Active morph entries: player UUID → state. Cleared when expired. */
    public static final Map<UUID, MorphState> ACTIVE_MORPHS = new ConcurrentHashMap<>();

    private BlockMorphAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§a§l▣ Block Morph")
            .method_27695(class_124.field_1060, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_20391; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Baktığın bloğa dönüşürsün"),
            class_2561.method_43470("§7Süre: §e25sn"),
            class_2561.method_43470("§7Cooldown: §c4dk")
        );
    }

    /**
     * 240 000 ms is 4 minutes.
     */
    @Override
    public long cooldownMillis() { return 240_000L; }

    @Override
    public boolean activate(@NotNull class_3222 player, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        // The steps below run in order: look target, fluid check, engine lookup, morph, then
        // record. Any early return leaves no entry in ACTIVE_MORPHS.
        LOG.info("BlockMorph activate: player={}", player.method_5667());

        // Server-side raycast — look 20 blocks ahead for a block hit.
        class_239 hit = player.method_5745(20.0, 0.0f, false);
        // Any result that is not a block hit, such as a miss, is rejected here. The cast below
        // depends on this check.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            player.method_7353(
                class_2561.method_43470("§cBir bloğa bakman lazım."), true);
            return false;
        }
        // This cast holds only because of the hit-type check above.
        class_3965 blockHit = (class_3965) hit;
        class_2338 targetPos = blockHit.method_17777();
        // The state is read from the player's own world at the hit position. This state, not the
        // position, is what the engine morphs into.
        class_2680 targetState = player.method_51469().method_8320(targetPos);
        // Refuse to morph as air or as a block holding a fluid.
        if (targetState.method_26215() || !targetState.method_26227().method_15769()) {
            player.method_7353(
                class_2561.method_43470("§cKatı bir bloğa bakman lazım."), true);
            return false;
        }

        // The engine is looked up again on every activation. Null means the platform or the
        // service is absent, and the ability reports failure.
        MorphEngine engine = morphEngine();
        if (engine == null) {
            LOG.warn("BlockMorph: MorphEngine service unavailable for {}", player.method_5667());
            player.method_7353(class_2561.method_43470("§cYetenek başlatılamadı."), true);
            return false;
        }
        boolean morphed = engine.morphAsBlock(player, targetState);
        if (!morphed) {
            LOG.warn("BlockMorph: morphAsBlock returned false for {}", player.method_5667());
            player.method_7353(class_2561.method_43470("§cYetenek başlatılamadı."), true);
            return false;
        }

        // The expiry is in world ticks. For example, at tick 1 000 the morph expires at tick 1
        // 500. A second activation replaces the earlier entry and does not extend it.
        long expiryTick = player.method_51469().method_75260() + DURATION_TICKS;
        ACTIVE_MORPHS.put(player.method_5667(), new MorphState(targetPos, expiryTick));
        player.method_7353(
            class_2561.method_43470("§a§l▣ BLOCK MORPH §7aktif (25sn)"), true);
        return true;
    }

    /**
     * If the player's morph has expired, removes the registry entry and asks
     * {@link MorphEngine} to revert the morph. If they're still morphed,
     * does nothing.
     *
     * @param player the player to check
     * @param now    current world game-time in ticks
     */
    public static void expireIfDue(@NotNull class_3222 player, long now) {
        // Expiry is inclusive, so the morph ends when now equals expiryTick.
        UUID uuid = player.method_5667();
        MorphState state = ACTIVE_MORPHS.get(uuid);
        if (state == null) return;
        if (now < state.expiryTick) return;
        // The entry is removed before unmorph. If unmorph throws, no stale entry remains to
        // trigger this again on every later call.
        ACTIVE_MORPHS.remove(uuid);
        MorphEngine engine = morphEngine();
        // If the engine is unavailable, the entry is still dropped and no revert is attempted.
        if (engine != null) {
            try {
                engine.unmorph(player);
                LOG.info("BlockMorph expired + unmorphed: player={}", uuid);
            } catch (Throwable t) {
                LOG.warn("BlockMorph unmorph failed for {}", uuid, t);
            }
        }
        // A failure to send the message is swallowed so it cannot escape to whoever calls this.
        try {
            player.method_7353(
                class_2561.method_43470("§7Block Morph süresi doldu."), true);
        } catch (Throwable ignored) {}
    }

    /** Immediately clear all morph state for this player. */
    public static void forceClear(@NotNull class_3222 player) {
        UUID uuid = player.method_5667();
        // Unmorph runs only if an entry existed. Calling this for a player who is not morphed does
        // nothing.
        MorphState prior = ACTIVE_MORPHS.remove(uuid);
        if (prior != null) {
            MorphEngine engine = morphEngine();
            if (engine != null) {
                try { engine.unmorph(player); }
                catch (Throwable t) { LOG.debug("forceClear unmorph failed", t); }
            }
        }
    }

    /**
     * Helper for HUD/effects to check if a player is currently morphed.
     *
     * @param uuid        player to check
     * @param currentTick current world game-time in ticks
     * @return the morph state, or null if not currently morphed (or expired)
     */
    @Nullable
    public static MorphState getActive(UUID uuid, long currentTick) {
        MorphState state = ACTIVE_MORPHS.get(uuid);
        if (state == null) return null;
        // This uses the same inclusive boundary as expireIfDue.
        if (currentTick >= state.expiryTick) {
            // No player reference here to unmorph with, so the entry stays for expireIfDue.
            return null;
        }
        return state;
    }

    /**
     * Every failure, including a thrown lookup, becomes null. Callers therefore only need a null
     * check.
     */
    private static MorphEngine morphEngine() {
        try {
            BelrorexPlatform p = BelrorexPlatform.get();
            if (p == null) return null;
            return p.services().getOrNull(MorphEngine.class);
        } catch (Throwable t) {
            return null;
        }
    }
}

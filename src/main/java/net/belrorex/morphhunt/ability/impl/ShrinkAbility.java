package net.belrorex.morphhunt.ability.impl;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.belrorex.morphhunt.ability.Ability;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shrink — sets the player's scale attribute to {@link #SHRINK_SCALE}
 * for 30 seconds.
 *
 * <p>The scale is restored to {@link #NORMAL_SCALE} by
 * {@link #expireIfDue} once the effect has run out, or by
 * {@link #forceClear}.</p>
 */
public final class ShrinkAbility implements Ability {

    /**
     * The only instance; the constructor is private.
     */
    public static final ShrinkAbility INSTANCE = new ShrinkAbility();

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntShrink");

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "shrink");

    /** 30 seconds × 20 ticks per second. */
    public static final int DURATION_TICKS = 30 * 20;
    /** Scale applied while shrunk. */
    public static final double SHRINK_SCALE = 0.35;
    /** What SCALE returns to on expiry. */
    public static final double NORMAL_SCALE = 1.0;

    /**
     * Per-player expiry tick. {@link #expireIfDue} clears each entry
     * and restores scale.
     */
    public static final Map<UUID, Long> ACTIVE_SHRINKS = new ConcurrentHashMap<>();

    private ShrinkAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§b§l● Shrink")
            .method_27695(class_124.field_1075, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_8245; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Yarım boyuta küçülürsün"),
            class_2561.method_43470("§7Süre: §e30sn"),
            class_2561.method_43470("§7Cooldown: §c3dk")
        );
    }

    /**
     * 180 000 ms is 3 minutes.
     */
    @Override
    public long cooldownMillis() { return 180_000L; }

    @Override
    public boolean activate(@NotNull class_3222 player, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        UUID uuid = player.method_5667();
        // For example, if now is 2 000, the expiry is 2 600 (30 × 20 ticks later).
        long now = player.method_51469().method_75260();
        long expiry = now + DURATION_TICKS;
        // The scale is applied before the entry is recorded. A failure therefore leaves no entry
        // and nothing to restore.
        boolean applied = applyScale(player, SHRINK_SCALE);
        if (!applied) {
            LOG.warn("Shrink activate: SCALE attribute unavailable for {}", uuid);
            player.method_7353(class_2561.method_43470("§cYetenek başlatılamadı."), true);
            return false;
        }
        // put replaces any earlier expiry, so reactivating restarts the 30 seconds from now rather
        // than stacking.
        ACTIVE_SHRINKS.put(uuid, expiry);
        LOG.info("Shrink activate: player={} expiry-tick={} active-count={}",
            uuid, expiry, ACTIVE_SHRINKS.size());
        player.method_7353(
            class_2561.method_43470("§b§l● SHRINK §7aktif (30sn)"), true);
        return true;
    }

    /**
     * Restores scale on the player if their effect has expired.
     *
     * @param player the player to check
     * @param now    current world game-time in ticks
     */
    public static void expireIfDue(@NotNull class_3222 player, long now) {
        UUID uuid = player.method_5667();
        Long expiry = ACTIVE_SHRINKS.get(uuid);
        if (expiry == null) return;
        // Expiry is inclusive, so the scale is restored when now equals expiry.
        if (now < expiry) return;
        // The entry is removed first. If the restore fails, applyScale logs it and the entry is
        // still gone.
        ACTIVE_SHRINKS.remove(uuid);
        applyScale(player, NORMAL_SCALE);
        LOG.info("Shrink expired + scale restored: player={}", uuid);
        try {
            player.method_7353(
                class_2561.method_43470("§7Shrink süresi doldu."), true);
        } catch (Throwable ignored) {}
    }

    /** Forcibly clear the shrink effect for this player + restore scale. */
    public static void forceClear(@NotNull class_3222 player) {
        UUID uuid = player.method_5667();
        // The scale is restored only when an entry existed. A player who was never shrunk here
        // keeps their current scale.
        if (ACTIVE_SHRINKS.remove(uuid) != null) {
            applyScale(player, NORMAL_SCALE);
        }
    }

    /** Apply SCALE attribute server-side. Returns true on success. */
    private static boolean applyScale(class_3222 player, double scale) {
        try {
            // A null result means the player has no such attribute, and false is returned.
            class_1324 attr = player.method_5996(class_5134.field_47760);
            if (attr == null) return false;
            // Restoring writes the fixed NORMAL_SCALE, not whatever value was there before
            // activation.
            attr.method_6192(scale);
            return true;
        } catch (Throwable t) {
            LOG.warn("applyScale({}) failed for {}", scale, player.method_5667(), t);
            return false;
        }
    }
}

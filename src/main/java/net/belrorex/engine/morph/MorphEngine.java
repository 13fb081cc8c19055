package net.belrorex.engine.morph;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.belrorex.engine.morph.api.MorphAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative morph engine — backend-agnostic core.
 *
 * <p>It owns the current morph block per player ({@link #morphAsBlock}),
 * the safe unmorph path ({@link #unmorph}), the rate-limited snap-teleport
 * ({@link #requestSnapTeleport}) and outline color updates, and delegates
 * taunts to {@link MorphTauntService}.
 *
 * <p>Safety contract:
 * <ul>
 *   <li>{@link #unmorph} evaluates {@link MorphSafetyCheck}, teleports to a
 *       nearby safe position if needed and returns {@code false} when none
 *       is found.</li>
 *   <li>{@link #requestSnapTeleport} is rate-limited and rejected if the
 *       player is not morphed or not on the ground.</li>
 * </ul>
 */
public final class MorphEngine {

    private final MorphRegistry registry;
    private final MorphTauntService tauntService;

    /** Rate-limit: last snap-teleport time per player. */
    private final HashMap<UUID, Long> snapCooldown = new HashMap<>();

    /** Minimum ms between snap-teleports per player. */
    private static final long SNAP_COOLDOWN_MS = 500L;

    public MorphEngine(@NotNull MorphRegistry registry,
                       @NotNull MorphTauntService tauntService) {
        this.registry = registry;
        this.tauntService = tauntService;
    }

    // ── Core morph operations ────────────────────────────────────────────

    /**
     * Morph a player into a block with no team outline.
     *
     * @param player     the server-side player
     * @param blockState the disguised block state
     * @return {@code true} on success (morph was applied)
     */
    public boolean morphAsBlock(@NotNull class_3222 player,
                                @NotNull class_2680 blockState) {
        // Zero is the no-outline color, so this overload morphs without an outline.
        return morphAsBlock(player, blockState, 0);
    }

    /**
     * Morph a player into a block with a team outline color.
     *
     * <p>The color is stored in the {@link MorphRegistry} and broadcast to
     * clients via {@link MorphSyncPayload}.
     *
     * @param player     the server-side player
     * @param blockState the disguised block state
     * @param teamColor  outline color, or 0 for no outline
     * @return {@code true} on success
     */
    public boolean morphAsBlock(@NotNull class_3222 player,
                                @NotNull class_2680 blockState,
                                int teamColor) {
        // Updates the registry first, which also sends the sync payload to trackers and the
        // player. Only then is the player-side morph block set.
        registry.apply(player, blockState, teamColor);
        ((MorphAware) player).prophunt$setMorphBlock(blockState);
        player.method_18382();
        MorphDebug.LOG.info("MorphEngine: {} -> {} (color=0x{})",
                player.method_5477().getString(), blockState,
                Integer.toHexString(teamColor));
        // Always true, because none of the steps above reports failure.
        return true;
    }

    /**
     * Restore a player's normal form, moving them to a nearby safe
     * position first if their standing hitbox would collide.
     *
     * @return {@code false} if a safe position could not be found
     */
    public boolean unmorph(@NotNull class_3222 player) {
        if (!registry.isMorphed(player.method_5667())) return true; // idempotent
        // The offset search runs only when the standing box collides. A free spot means no
        // teleport.
        if (!MorphSafetyCheck.canSafelyUnmorph(player)) {
            class_243 safe = MorphSafetyCheck.findSafeUnmorphPosition(player);
            if (safe == null) {
                MorphDebug.LOG.warn("MorphEngine.unmorph denied — no safe "
                        + "position for {}", player.method_5477().getString());
                // The player stays morphed. Callers that must clear the morph anyway have
                // forceUnmorph.
                return false;
            }
            // The player is moved first and the morph is cleared after, so they leave the
            // colliding spot before regaining the standing form.
            player.method_5859(safe.field_1352, safe.field_1351, safe.field_1350);
            MorphDebug.LOG.info("MorphEngine.unmorph teleported {} from "
                    + "unsafe pocket to {}", player.method_5477().getString(), safe);
        }
        applyUnmorph(player);
        return true;
    }

    /**
     * Force-clear the morph regardless of safety.
     */
    public void forceUnmorph(@NotNull class_3222 player) {
        // Skips both the safety check and the teleport, so the player may end up overlapping
        // blocks.
        if (!registry.isMorphed(player.method_5667())) return;
        applyUnmorph(player);
    }

    private void applyUnmorph(class_3222 player) {
        registry.clear(player);
        ((MorphAware) player).prophunt$setMorphBlock(null);
        player.method_18382();
        // Dropping the cooldown lets a later morph snap at once, and the map keeps no entries for
        // unmorphed players.
        snapCooldown.remove(player.method_5667());
        MorphDebug.LOG.info("MorphEngine: unmorphed {}",
                player.method_5477().getString());
    }

    // ── Snap-teleport ────────────────────────────────────────────────────

    /**
     * Snap a morphed player to the center of their current block column.
     *
     * <p>Only fires for morphed players standing on the ground, at most
     * once per {@link #SNAP_COOLDOWN_MS} per player.
     *
     * @param player the server-side player
     * @return {@code true} if the teleport fired
     */
    public boolean requestSnapTeleport(@NotNull class_3222 player) {
        // Morph and ground checks run before the cooldown is read, so rejected requests do not use
        // up the window.
        if (!isMorphed(player)) return false;
        if (!player.method_24828()) return false;
        long now = System.currentTimeMillis();
        Long last = snapCooldown.get(player.method_5667());
        // The window uses wall-clock time. A snap at t=1000 blocks further snaps until t=1500.
        if (last != null && (now - last) < SNAP_COOLDOWN_MS) return false;
        // The time is recorded before the teleport, so each fired snap opens a new 500 ms window.
        snapCooldown.put(player.method_5667(), now);
        // Floor then +0.5 gives the column center. For example, x=-3.2 floors to -4 and becomes
        // -3.5, because negatives floor downward.
        double cx = Math.floor(player.method_23317()) + 0.5;
        // Y is kept as is, so the snap never lifts or drops the player.
        double cy = player.method_23318();
        double cz = Math.floor(player.method_23321()) + 0.5;
        player.method_5859(cx, cy, cz);
        MorphDebug.LOG.info(
                "MorphEngine.requestSnapTeleport: {} -> ({}, {}, {})",
                player.method_5477().getString(), cx, cy, cz);
        return true;
    }

    // ── Convenience query passthrough — routes to MorphLookup ────────────

    public boolean isMorphed(@NotNull class_1657 player) {
        return MorphLookup.isMorphed(player);
    }

    @Nullable
    public class_2680 getMorphBlock(@NotNull class_1657 player) {
        return MorphLookup.blockOf(player);
    }

    // ── Team-colored outline helpers ─────────────────────────────────────

    /**
     * Update the outline color of a morphed player and broadcast to
     * all tracking clients.
     *
     * @param player the server-side player
     * @param argb   outline color, or 0
     */
    public void setOutlineColor(@NotNull class_3222 player, int argb) {
        // Has no effect for a player who is not morphed, because the registry ignores the call.
        registry.setTeamColor(player, argb);
    }

    /**
     * Send a specific player's morph snapshot + color to a single recipient.
     */
    public void sendOutlineTo(@NotNull class_3222 recipient,
                              @NotNull class_3222 target, int argb) {
        // Sends only if the target is morphed. This argb goes out instead of the stored color, and
        // the stored color is not changed.
        registry.broadcastTo(recipient, target, argb);
    }

    // ── Taunt delegation ─────────────────────────────────────────────────

    /**
     * Play a taunt sound for a player via the taunt service.
     *
     * @return {@code true} if a taunt was played
     */
    public boolean taunt(@NotNull class_3222 player) {
        return tauntService.playTaunt(player);
    }

    // ── Accessors ────────────────────────────────────────────────────────

    @NotNull
    public MorphRegistry registry() { return registry; }

    @NotNull
    public MorphTauntService tauntService() { return tauntService; }
}

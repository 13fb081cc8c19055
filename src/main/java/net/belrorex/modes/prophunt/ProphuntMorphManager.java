package net.belrorex.modes.prophunt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.morph.MorphRegistry;
import net.belrorex.engine.morph.api.MorphAware;
import net.belrorex.engine.scheduler.Scheduler;
import net.belrorex.engine.scheduler.TaskHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages block-disguise application per player via the shared
 * {@link MorphRegistry} from the platform.
 */
public final class ProphuntMorphManager {

    private static final Logger LOG = LoggerFactory.getLogger(ProphuntMorphManager.class);

    private final Scheduler scheduler;
    private final MorphRegistry registry;

    /** Morphed props that haven't been unmorphed yet. State retains the block. */
    private final Map<UUID, MorphState> active = new HashMap<>();

    /** Each prop's pending glow clear; a newer glow cancels the earlier one. */
    private final Map<UUID, TaskHandle> glowClears = new HashMap<>();

    /**
     * registry may be null. Every call on it is guarded, so morphs are then tracked in this
     * manager only.
     */
    public ProphuntMorphManager(Scheduler scheduler, MorphRegistry registry) {
        this.scheduler = scheduler;
        this.registry = registry;
    }

    public boolean isMorphed(UUID uuid) {
        return active.containsKey(uuid);
    }

    /**
     * Returns null for a player who is not morphed.
     */
    public class_2680 morphBlockOf(UUID uuid) {
        MorphState s = active.get(uuid);
        return s != null ? s.blockState : null;
    }

    public int activeCount() {
        return active.size();
    }

    /** Apply a morph to the given prop using the given block state as the visual. */
    public boolean morph(class_3222 prop, class_2680 blockState) {
        // Force re-morph: any existing disguise is removed first.
        unmorph(prop);

        // Recorded before the registry call, so isMorphed is true even without a registry.
        active.put(prop.method_5667(), new MorphState(blockState));
        if (registry != null) registry.apply(prop, blockState);
        // Mark as morphed before recalculating dimensions so the new size uses the morph.
        ((MorphAware) prop).prophunt$setMorphBlock(blockState);
        prop.method_18382();
        LOG.info("Morphed {} -> {}", prop.method_5477().getString(), blockState);
        // Always returns true; no MorphBlacklist check is made here.
        return true;
    }

    public void unmorph(class_3222 prop) {
        MorphState state = active.remove(prop.method_5667());
        // Unmorphing an untracked player is a no-op, so morph can call it unconditionally.
        if (state == null) return;
        if (registry != null) registry.clear(prop);
        // Clear morph before recalculating dimensions so the real player size is used.
        ((MorphAware) prop).prophunt$setMorphBlock(null);
        prop.method_18382();
    }

    /**
     * Apply a per-player team-color glow overlay that auto-clears after
     * {@code ticks}. If {@code teamColor == 0} a default yellow is used.
     */
    public void applyGlowFor(MinecraftServer server, UUID propUuid, int ticks, int teamColor) {
        if (server == null) return;
        final MorphState state = active.get(propUuid);
        if (state == null) return;
        final class_3222 prop = server.method_3760().method_14602(propUuid);
        if (prop == null) return;
        // 0 selects the default yellow, so 0 can never be applied as a real color. It is also the
        // value used to clear the glow below.
        final int color = teamColor != 0 ? teamColor : 0xFFFFEE44;
        if (registry != null) {
            registry.setTeamColor(prop, color);
        }
        // Remove after the requested duration of the latest glow.
        TaskHandle earlier = glowClears.put(propUuid, scheduler.runLater(ticks, () -> {
            // Skipped if the prop was unmorphed before the timer fired.
            if (!active.containsKey(propUuid)) return;
            class_3222 p = server.method_3760().method_14602(propUuid);
            if (p != null && registry != null) {
                registry.setTeamColor(p, 0);
            }
        }));
        if (earlier != null) earlier.cancel();
    }

    /** Overload that uses the default glow color. */
    public void applyGlowFor(MinecraftServer server, UUID propUuid, int ticks) {
        applyGlowFor(server, propUuid, ticks, 0);
    }

    public void cleanupAll(MinecraftServer server) {
        // Iterates over a copy because unmorph removes entries from active.
        for (UUID uuid : new HashSet<>(active.keySet())) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) unmorph(p);
            else {
                // Offline players can't be unmorphed through the entity, so only the local entry
                // and the registry entry for the UUID are dropped.
                active.remove(uuid);
                if (registry != null) registry.removeByUuid(uuid);
            }
        }
        active.clear();
    }

    private record MorphState(class_2680 blockState) {
    }
}

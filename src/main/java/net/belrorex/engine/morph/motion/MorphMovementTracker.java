package net.belrorex.engine.morph.motion;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.belrorex.engine.morph.MorphClientCache;
import net.belrorex.engine.morph.api.MovementPhase;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side motion tracker for morphed players.
 *
 * <p>Once a morphed player has stood still on the ground for {@link #LOCK_AFTER_TICKS} ticks it
 * enters {@link MovementPhase#LOCKED}, and its drawn block eases onto the centre of its block
 * column over {@link #BLEND_TICKS} ticks. Any movement puts it back to
 * {@link MovementPhase#FREE} with no offset. This is the visual counterpart of the server's snap
 * ({@code MorphEngine.requestSnapTeleport}), which moves the player to the same centre.
 *
 * <p>Tracks are keyed by entity network id, like {@link MorphClientCache}, updated on
 * {@code END_CLIENT_TICK}, and read by the render-state hook through {@link #sample}.
 */
public final class MorphMovementTracker {

    public static final MorphMovementTracker INSTANCE = new MorphMovementTracker();

    /** Still ticks before a morphed player locks. */
    private static final int LOCK_AFTER_TICKS = 10;

    /** Ticks the lock takes to ease in fully. */
    private static final int BLEND_TICKS = 4;

    /** Squared per-tick movement below which a player counts as still. */
    private static final double STILL_EPSILON_SQ = 1.0E-6;

    private static final AtomicBoolean HOOKS_INSTALLED = new AtomicBoolean(false);

    /** What the renderer needs of a player's movement in one frame. */
    public record Sample(MovementPhase phase, double offsetX, double offsetY, double offsetZ, float blend) {
        /** A player that is not locked: no offset. */
        public static final Sample NEUTRAL = new Sample(MovementPhase.FREE, 0.0, 0.0, 0.0, 0f);
    }

    /** Per-player motion state; touched on the client thread only. */
    private static final class Track {
        double lastX, lastY, lastZ;
        int stillTicks;
        MovementPhase phase = MovementPhase.FREE;
        float prevBlend;
        float blend;
    }

    // entityId -> Track
    private final Map<Integer, Track> tracks = new HashMap<>();

    private MorphMovementTracker() {}

    /** Hooks the tracker to the client tick and to disconnects. Safe to call more than once. */
    public static void installHooks() {
        if (!HOOKS_INSTALLED.compareAndSet(false, true)) return;
        ClientTickEvents.END_CLIENT_TICK.register(INSTANCE::tick);
        // A new server hands out new entity ids, so nothing carries over.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> INSTANCE.tracks.clear());
    }

    private void tick(class_310 client) {
        // Ids that left the cache (unmorphed, or gone from view) lose their track.
        tracks.keySet().removeIf(id -> !MorphClientCache.isMorphed(id));
        if (client.field_1687 == null) return;
        for (class_742 player : client.field_1687.method_18456()) {
            int id = player.method_5628();
            if (!MorphClientCache.isMorphed(id)) continue;
            Track track = tracks.get(id);
            if (track == null) {
                track = new Track();
                track.lastX = player.method_23317();
                track.lastY = player.method_23318();
                track.lastZ = player.method_23321();
                tracks.put(id, track);
            }
            update(track, player);
        }
    }

    private static void update(Track track, class_1657 player) {
        double dx = player.method_23317() - track.lastX;
        double dy = player.method_23318() - track.lastY;
        double dz = player.method_23321() - track.lastZ;
        track.lastX = player.method_23317();
        track.lastY = player.method_23318();
        track.lastZ = player.method_23321();

        boolean still = dx * dx + dy * dy + dz * dz < STILL_EPSILON_SQ && player.method_24828();
        if (!still) {
            // Moving drops the lock at once: the block follows the player again.
            track.stillTicks = 0;
            track.phase = MovementPhase.FREE;
            track.prevBlend = 0f;
            track.blend = 0f;
            return;
        }
        track.stillTicks++;
        if (track.stillTicks < LOCK_AFTER_TICKS) return;
        track.phase = MovementPhase.LOCKED;
        track.prevBlend = track.blend;
        track.blend = Math.min(1f, track.blend + 1f / BLEND_TICKS);
    }

    /**
     * The player's movement for a frame. Locked players get an X/Z offset towards the centre of
     * their block column, scaled by the blend (eased between ticks by {@code tickDelta});
     * everyone else gets {@link Sample#NEUTRAL}. Never null.
     */
    @NotNull
    public Sample sample(@NotNull class_1657 player, float tickDelta) {
        Track track = tracks.get(player.method_5628());
        if (track == null || track.phase != MovementPhase.LOCKED) return Sample.NEUTRAL;
        float t = Math.max(0f, Math.min(1f, tickDelta));
        float blend = track.prevBlend + (track.blend - track.prevBlend) * t;
        double x = player.method_23317();
        double z = player.method_23321();
        // Floor then +0.5 gives the column centre, the same point the server's snap uses.
        double offsetX = (Math.floor(x) + 0.5 - x) * blend;
        double offsetZ = (Math.floor(z) + 0.5 - z) * blend;
        return new Sample(MovementPhase.LOCKED, offsetX, 0.0, offsetZ, blend);
    }
}

package net.belrorex.engine.morph;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side registry of each player's morph state.
 *
 * <p>Every mutating method does THREE things:
 * <ol>
 *   <li>Updates the local map.</li>
 *   <li>Broadcasts a fresh {@link MorphSyncPayload} to every player
 *       currently tracking the target (via {@link PlayerLookup#tracking}).</li>
 *   <li>Also sends the payload to the target themself if they are not
 *       among the trackers.</li>
 * </ol>
 *
 * <h3>Fabric entity-tracking listeners</h3>
 * <p>An {@link EntityTrackingEvents#START_TRACKING} listener re-sends a
 * morphed player's payload whenever an observer starts tracking them, and
 * a STOP_TRACKING listener sends a clear when tracking ends.
 */
public final class MorphRegistry {

    private static final Logger LOG =
            LoggerFactory.getLogger("MorphRegistry");

    // ── Listener install (per JVM) ──────────────────────────────────────

    private static final AtomicBoolean TRACKING_LISTENERS_INSTALLED =
            new AtomicBoolean(false);

    // ── State ───────────────────────────────────────────────────────────

    private final Map<UUID, MorphState> states = new ConcurrentHashMap<>();
    private final MinecraftServer server;

    public MorphRegistry(MinecraftServer server) {
        this.server = server;
        // The listeners are static and JVM-wide, so a second registry does not register them
        // again. At event time they use the platform's current registry.
        installTrackingListenersOnce();
    }

    // ── Query ───────────────────────────────────────────────────────────

    public Optional<MorphState> get(UUID uuid) {
        return Optional.ofNullable(states.get(uuid));
    }

    /**
     * Returns null for unmorphed players, never AIR, because AIR is never stored.
     */
    public class_2680 blockOf(UUID uuid) {
        MorphState s = states.get(uuid);
        return s == null ? null : s.blockState();
    }

    public boolean isMorphed(UUID uuid) {
        // Key presence alone means morphed, because apply removes rather than stores AIR.
        return states.containsKey(uuid);
    }

    public int activeCount() {
        return states.size();
    }

    // ── Mutation ────────────────────────────────────────────────────────

    /**
     * Apply a morph to {@code player}. Passing {@code AIR} clears it.
     */
    public void apply(class_3222 player, class_2680 blockState) {
        apply(player, blockState, 0);
    }

    /**
     * Apply a morph to {@code player} with a team color.
     *
     * <p>The {@code teamColor} is broadcast to all clients via
     * {@link MorphSyncPayload}.
     *
     * @param teamColor outline color, or 0 for no outline
     */
    public void apply(class_3222 player, class_2680 blockState, int teamColor) {
        // AIR removes the entry, so states never holds an AIR morph, and isMorphed relies on that.
        if (blockState.method_27852(class_2246.field_10124)) {
            states.remove(player.method_5667());
        } else {
            states.put(player.method_5667(),
                    new MorphState(blockState, teamColor));
        }
        // Runs on clears too, so clients get the AIR payload that evicts their cache row. It also
        // runs when the player was not morphed before.
        broadcast(player, blockState, teamColor);
    }

    /** Clear a player's morph. */
    public void clear(class_3222 player) {
        apply(player, class_2246.field_10124.method_9564(), 0);
    }

    /**
     * Change a morphed player's team color without changing the block model.
     *
     * @param teamColor outline color
     */
    public void setTeamColor(class_3222 player, int teamColor) {
        MorphState existing = states.get(player.method_5667());
        if (existing == null) return;  // Player not morphed — ignore
        // Only the color changes; the immutable record is replaced with the same block state.
        states.put(player.method_5667(),
                new MorphState(existing.blockState(), teamColor));
        broadcast(player, existing.blockState(), teamColor);
    }

    // ── Broadcast helpers ───────────────────────────────────────────────

    /**
     * Send a {@link MorphSyncPayload} to every player currently
     * tracking {@code target}, including the target themself.
     */
    private void broadcast(class_3222 target, class_2680 state, int teamColor) {
        MorphSyncPayload payload = new MorphSyncPayload(
                target.method_5628(), state, teamColor);

        // Network broadcast to every tracker. If the tracker lookup fails,
        // the state map is already updated — the payload just isn't sent.
        Collection<class_3222> trackers;
        try {
            trackers = PlayerLookup.tracking(target);
        } catch (IllegalArgumentException e) {
            // Target is not attached to a server world — skip this broadcast.
            LOG.debug("broadcast: target {} not in server world — skipping",
                    target.method_5667());
            return;
        }
        for (class_3222 recipient : trackers) {
            ServerPlayNetworking.send(recipient, payload);
        }

        // The morphing player's own client needs the payload too; send it
        // directly unless they were already among the trackers.
        if (!trackers.contains(target)) {
            ServerPlayNetworking.send(target, payload);
        }
    }

    /** Send a specific player's morph state to a single recipient. */
    public void broadcastTo(class_3222 recipient, class_3222 target, int teamColor) {
        MorphState s = states.get(target.method_5667());
        // Sends nothing for unmorphed targets. teamColor overrides the stored color for this one
        // payload without changing state.
        if (s == null) return;
        ServerPlayNetworking.send(recipient,
                new MorphSyncPayload(target.method_5628(), s.blockState(), teamColor));
    }

    /**
     * Re-send every currently-active morph mapping of online players to
     * {@code player}.
     */
    public void resendAllTo(class_3222 player) {
        for (Map.Entry<UUID, MorphState> e : states.entrySet()) {
            class_3222 morphed = server.method_3760()
                    .method_14602(e.getKey());
            // Offline players are skipped, but their entries stay in the map; removeByUuid drops
            // them.
            if (morphed == null) continue;
            ServerPlayNetworking.send(player, new MorphSyncPayload(
                    morphed.method_5628(),
                    e.getValue().blockState(),
                    e.getValue().teamColor()));
        }
    }

    /**
     * Drop the morph entry for a UUID without broadcasting.
     * Safe and idempotent; no-op if the UUID isn't in the registry.
     */
    public void removeByUuid(UUID uuid) {
        // No payload is sent, so clients keep any cached row for this player until another sync
        // arrives.
        states.remove(uuid);
    }

    // ── Fabric entity tracking listeners ────────────────────────────────

    /**
     * Install the START_TRACKING / STOP_TRACKING listeners exactly
     * once per JVM.
     */
    private static void installTrackingListenersOnce() {
        // compareAndSet keeps the install to a single run, even if registries are built
        // concurrently.
        if (!TRACKING_LISTENERS_INSTALLED.compareAndSet(false, true)) return;

        EntityTrackingEvents.START_TRACKING.register((trackedEntity, observer) -> {
            // Only player targets can carry a morph.
            if (!(trackedEntity instanceof class_3222 targetPlayer)) return;
            // The registry is looked up when the event fires, not captured, so one replaced later
            // is still used.
            MorphRegistry registry = currentRegistry();
            if (registry == null) return;
            MorphState state = registry.states.get(targetPlayer.method_5667());
            if (state == null) return;
            // Catching Throwable keeps a failed send from escaping into the tracking event.
            try {
                ServerPlayNetworking.send(observer, new MorphSyncPayload(
                        targetPlayer.method_5628(), state.blockState(), state.teamColor()));
            } catch (Throwable t) {
                LOG.warn("START_TRACKING resync failed for observer={} target={}",
                        observer.method_5667(), targetPlayer.method_5667(), t);
            }
        });

        EntityTrackingEvents.STOP_TRACKING.register((trackedEntity, observer) -> {
            if (!(trackedEntity instanceof class_3222 targetPlayer)) return;
            MorphRegistry registry = currentRegistry();
            if (registry == null) return;
            // A clear is sent only while the target is morphed, mirroring START_TRACKING.
            if (!registry.states.containsKey(targetPlayer.method_5667())) return;
            // Clear the morph for this observer — if they re-track, they'll
            // get a fresh START_TRACKING and receive the morph state again.
            try {
                ServerPlayNetworking.send(observer, new MorphSyncPayload(
                        targetPlayer.method_5628(),
                        class_2246.field_10124.method_9564(), 0));
            } catch (Throwable t) {
                LOG.warn("STOP_TRACKING clear failed for observer={} target={}",
                        observer.method_5667(), targetPlayer.method_5667(), t);
            }
        });
    }

    /**
     * Getter for the BelrorexPlatform-registered {@link MorphRegistry}.
     * Returns {@code null} if BelrorexPlatform is not initialised yet, or
     * if no registry service is registered.
     */
    private static MorphRegistry currentRegistry() {
        BelrorexPlatform platform = BelrorexPlatform.get();
        // A null platform or a missing service makes both listeners return without sending.
        if (platform == null) return null;
        return platform.services().getOrNull(MorphRegistry.class);
    }
}

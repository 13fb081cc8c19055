package net.belrorex.modes.morphhunt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7134;
import net.minecraft.server.MinecraftServer;
import net.belrorex.morphhunt.MorphHuntMinigame;
import xyz.nucleoid.fantasy.Fantasy;
import xyz.nucleoid.fantasy.RuntimeWorldConfig;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The worlds of one MorphHunt match: an overworld, a nether and an end, each a Fantasy temporary
 * world of its own, all on one fresh seed. Runners win by killing the dragon in {@link #end()}.
 *
 * <p>{@link #startGeneration} opens the worlds on the server thread, then loads the overworld's
 * chunks around (0, 0) out to the runner spawn ring plus a margin, a few chunks a tick, so the
 * spawn search at match start finds them loaded. {@link #ready()} completes after that, or
 * exceptionally when a world cannot be opened. {@link #destroyAll()} deletes every world opened
 * and is safe at any point, more than once.</p>
 */
public final class MorphHuntDimensions {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntDims");

    private static final String NAMESPACE = "belrorex_morphhunt";
    /** Blocks beyond the runner spawn ring that are loaded before the match starts. */
    private static final int PRELOAD_MARGIN_BLOCKS = 30;
    /** Overworld chunks loaded per server tick while preparing. */
    private static final int CHUNKS_PER_TICK = 4;

    /** Sets still loading their spawn chunks; advanced by one tick listener for all of them. */
    private static final List<MorphHuntDimensions> PREPARING = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean TICK_INSTALLED = new AtomicBoolean(false);

    private final String id;
    private final long seed = ThreadLocalRandom.current().nextLong();
    private final CompletableFuture<Void> ready = new CompletableFuture<>();
    private final List<RuntimeWorldHandle> handles = new ArrayList<>();
    private @Nullable class_3218 overworld;
    private @Nullable class_3218 end;
    private boolean started;
    private boolean destroyed;
    private int chunkRadius;
    private int nextChunk;

    /** @param id identifier-path-safe name for this set's worlds, unique per set */
    public MorphHuntDimensions(String id) {
        this.id = id;
    }

    /** Starts opening the worlds on the server thread. Only the first call does anything. */
    public void startGeneration(MinecraftServer server) {
        if (started) return;
        started = true;
        server.execute(() -> open(server));
    }

    private void open(MinecraftServer server) {
        if (destroyed) return;
        try {
            overworld = openWorld(server, "overworld", class_7134.field_37666, class_1937.field_25179);
            openWorld(server, "nether", class_7134.field_37667, class_1937.field_25180);
            end = openWorld(server, "end", class_7134.field_37668, class_1937.field_25181);
        } catch (Throwable t) {
            LOG.error("MorphHunt dims {} failed to open", id, t);
            // Completed first, so the waiting game learns the cause rather than destroyAll's.
            ready.completeExceptionally(t);
            destroyAll();
            return;
        }
        // Chunk coordinates -r..r-1 around the origin cover the ring and the margin.
        chunkRadius = (Math.max(0, MorphHuntMinigame.CONFIG.runnerSpawnRadius) + PRELOAD_MARGIN_BLOCKS + 15) >> 4;
        LOG.info("MorphHunt dims {} opened (seed {}) — loading {} spawn chunks", id, seed, (2 * chunkRadius) * (2 * chunkRadius));
        installTickOnce();
        PREPARING.add(this);
    }

    private class_3218 openWorld(MinecraftServer server, String kind,
                                 class_5321<class_2874> dimensionType, class_5321<class_1937> vanillaKey) {
        // The terrain comes from the server's own world of that kind; the overworld's stands in
        // when that world is disabled (e.g. allow-nether=false).
        class_3218 vanilla = server.method_3847(vanillaKey);
        if (vanilla == null) vanilla = server.method_30002();
        RuntimeWorldConfig config = new RuntimeWorldConfig()
                .setDimensionType(dimensionType)
                .setGenerator(vanilla.method_14178().method_12129())
                .setSeed(seed);
        RuntimeWorldHandle handle = Fantasy.get(server)
                .openTemporaryWorld(class_2960.method_60655(NAMESPACE, id + "_" + kind), config);
        handles.add(handle);
        return handle.asWorld();
    }

    private static void installTickOnce() {
        if (!TICK_INSTALLED.compareAndSet(false, true)) return;
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (MorphHuntDimensions dims : PREPARING) dims.loadSomeChunks();
        });
    }

    private void loadSomeChunks() {
        class_3218 world = overworld;
        if (destroyed || world == null) {
            PREPARING.remove(this);
            return;
        }
        int side = 2 * chunkRadius;
        for (int i = 0; i < CHUNKS_PER_TICK && nextChunk < side * side; i++, nextChunk++) {
            world.method_8497(nextChunk % side - chunkRadius, nextChunk / side - chunkRadius);
        }
        if (nextChunk >= side * side) {
            PREPARING.remove(this);
            LOG.info("MorphHunt dims {} ready", id);
            ready.complete(null);
        }
    }

    /** Whether the worlds are open and the spawn area loaded. */
    public boolean isReady() {
        return ready.isDone() && !ready.isCompletedExceptionally();
    }

    /**
     * Completes when the worlds are ready; exceptionally when they failed, or were destroyed
     * before they were ready.
     */
    public CompletableFuture<Void> ready() {
        return ready;
    }

    /** The match overworld, or null before it is open and after {@link #destroyAll()}. */
    public @Nullable class_3218 overworld() {
        return overworld;
    }

    /** The match End (the world instance itself, compared by identity), or null. */
    public @Nullable class_3218 end() {
        return end;
    }

    /** Deletes every world opened so far. Idempotent; safe before, during and after generation. */
    public void destroyAll() {
        if (destroyed) return;
        destroyed = true;
        PREPARING.remove(this);
        for (RuntimeWorldHandle handle : handles) {
            try {
                handle.delete();
            } catch (Throwable t) {
                LOG.warn("MorphHunt dims {} world delete failed", id, t);
            }
        }
        handles.clear();
        overworld = null;
        end = null;
        // Whoever still waits learns that these worlds will never be ready.
        ready.completeExceptionally(new IllegalStateException("MorphHunt dims " + id + " destroyed"));
        LOG.info("MorphHunt dims {} destroyed", id);
    }
}

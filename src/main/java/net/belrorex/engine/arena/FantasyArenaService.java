/*
 * Creates one temporary world per arena: it copies a template's world data into a new folder, then
 * opens a Fantasy temporary world on that folder. allocate() runs the file copy on the async pool
 * and then opens the world on the server thread through server::execute, so its future only
 * completes after both steps. release() deletes the world through its handle, and the instance's
 * released flag makes sure that happens at most once.
 */
package net.belrorex.engine.arena;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import xyz.nucleoid.fantasy.Fantasy;
import xyz.nucleoid.fantasy.RuntimeWorldConfig;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ArenaService} on Fantasy temporary worlds. Each arena is a world of its own, with its
 * own game rules, keyed {@code <namespace>:<template path>_<suffix>}. The template's world data
 * ({@code region/}, {@code entities/}, {@code poi/}) is copied into the new world's folder on the
 * async pool; the world is opened on the server thread.
 */
public final class FantasyArenaService implements ArenaService {

    private static final Logger LOG = LoggerFactory.getLogger(FantasyArenaService.class);
    /**
     * Only these subfolders of the template directory are copied; any that are missing are
     * skipped.
     */
    private static final String[] WORLD_DATA = {"region", "entities", "poi"};

    private final MinecraftServer server;
    private final String namespace;
    private final ExecutorService asyncPool;

    public FantasyArenaService(MinecraftServer server, String namespace, ExecutorService asyncPool) {
        this.server = server;
        this.namespace = namespace;
        this.asyncPool = asyncPool;
    }

    @Override
    public CompletableFuture<ArenaInstance> allocate(@Nullable ArenaTemplate template) {
        Objects.requireNonNull(template, "template");
        // The first 8 characters of a random UUID keep arenas from the same template apart. For
        // example, template path "castle" with suffix "3f2a9c1b" gives the key
        // <namespace>:castle_3f2a9c1b.
        String suffix = UUID.randomUUID().toString().substring(0, 8);
        class_2960 key = class_2960.method_60655(namespace, template.id.method_12832() + "_" + suffix);
        // The copy target is the folder under world/dimensions/<namespace>/<path> that matches the
        // key, so the files must already be in place when the world with this key is opened.
        Path target = server.method_3831().resolve("world/dimensions")
                .resolve(key.method_12836()).resolve(key.method_12832());
        // If the copy throws, the open step never runs and the returned future completes
        // exceptionally with that error.
        return CompletableFuture
                .runAsync(() -> copyWorldData(template.sourceDir, target), asyncPool)
                .thenApplyAsync(v -> {
                    RuntimeWorldHandle handle = Fantasy.get(server).openTemporaryWorld(key, new RuntimeWorldConfig());
                    LOG.info("Arena {} allocated from template {}", key, template.id);
                    return new ArenaInstance(template, handle);
                }, server::execute);
    }

    @Override
    public void release(ArenaInstance arena) {
        // Only the first caller flips the flag from false to true; any later call returns here
        // without deleting the world again.
        if (!arena.released.compareAndSet(false, true)) return;
        // The key is read from the world before the handle is deleted.
        class_2960 key = arena.world().method_27983().method_29177();
        arena.handle().delete();
        LOG.info("Arena {} released", key);
    }

    private static void copyWorldData(Path sourceDir, Path target) {
        for (String part : WORLD_DATA) {
            Path from = sourceDir.resolve(part);
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Paths are made relative to sourceDir, not to the part folder, so
                    // region/r.0.0.mca lands in target/region/r.0.0.mca. Files.walk lists a
                    // directory before its contents, so the folders exist before their files are
                    // copied. Files.copy without options fails if the target file already exists.
                    Path to = target.resolve(sourceDir.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(to);
                    else Files.copy(file, to);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to copy " + from + " to " + target, e);
            }
        }
    }
}

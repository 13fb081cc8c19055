/*
 * Starts a Host server and checks that FantasyArenaService gives a template its own runtime world:
 * the world is registered under the platform namespace, differs from the main overworld, and holds
 * a copy of the template's region file. Releasing the arena unregisters the world and deletes the
 * copy, and a second release of the same arena leaves things as they are without throwing.
 */
package net.belrorex.engine.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_2960;

class FantasyArenaServiceTest {

    @Test
    void allocatedArenaIsAWorldOfItsOwnUntilReleased(@TempDir Path dir) throws IOException {
        Host host = new Host(dir.resolve("run"));
        // source.getParent() is the tower directory, so the template's directory holds
        // region/r.0.0.mca.
        Path source = Files.createDirectories(dir.resolve("templates/parkur/tower/region"));
        Files.writeString(source.resolve("r.0.0.mca"), "region data");
        ArenaTemplate template = new ArenaTemplate(class_2960.method_60655("belrorex_parkur", "tower"), "Tower",
                source.getParent(), Map.of(), Map.of());
        FantasyArenaService arenas = new FantasyArenaService(host.server, "belrorex_platform",
                Executors.newSingleThreadExecutor());

        CompletableFuture<ArenaInstance> future = arenas.allocate(template);
        // Allocation finishes through server ticks, so the test ticks until the future is done,
        // bounded by the 2000 given.
        host.tickUntil(future::isDone, 2000);
        ArenaInstance arena = future.join();
        var key = arena.world().method_27983();
        // The world's key path is the template's path followed by an underscore and a per-arena
        // suffix.
        assertTrue(key.method_29177().toString().startsWith("belrorex_platform:tower_"));
        assertSame(arena.world(), host.server.method_3847(key));
        assertNotSame(host.server.method_30002(), arena.world());
        assertEquals(template.id, arena.templateId());
        // The copy sits in the run directory's world save under dimensions, the namespace, then
        // the key's path.
        Path copied = dir.resolve("run/world/dimensions/belrorex_platform")
                .resolve(key.method_29177().method_12832()).resolve("region/r.0.0.mca");
        assertEquals("region data", Files.readString(copied));

        arenas.release(arena);
        assertNull(host.server.method_3847(key));
        assertTrue(Files.notExists(copied));
        // Releasing an arena already released does not throw and keeps the world gone.
        arenas.release(arena);
        assertNull(host.server.method_3847(key));
    }
}

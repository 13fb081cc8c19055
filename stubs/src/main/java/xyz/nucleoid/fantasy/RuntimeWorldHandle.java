// Stand-in for Fantasy's handle on a runtime world: the world, and deleting it.
package xyz.nucleoid.fantasy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RuntimeWorldHandle {
    private final MinecraftServer server;
    private final class_3218 world;

    RuntimeWorldHandle(MinecraftServer server, class_3218 world) {
        this.server = server;
        this.world = world;
    }

    public class_3218 asWorld() { return world; }

    /** Moves the players still inside to the overworld spawn, closes the world and deletes its folder. */
    public void delete() {
        // Deletes the world at once, unlike Fantasy itself, which queues the deletion and carries
        // it out on a later server tick.
        class_3218 overworld = server.method_30002();
        var spawn = overworld.method_74854().method_74897();
        for (class_3222 p : world.method_18456()) {
            p.method_48105(overworld, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                    java.util.Set.of(), 0f, 0f, true);
        }
        server.removeWorld(world);
        var id = world.method_27983().method_29177();
        Path dir = server.method_3831().resolve("world/dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}

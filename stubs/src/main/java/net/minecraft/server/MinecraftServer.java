// Stand-in for the game's server: its run directory, worlds by key, player list and task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1255;
import net.minecraft.class_1267;
import net.minecraft.class_1937;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer extends class_1255<Runnable> {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_269 scoreboard = new class_269();

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        addWorld(new class_3218(this, class_1937.field_25179));
    }

    /** The run directory (the game directory). */
    public Path method_3831() { return runDir; }

    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Iterable<class_3218> method_3738() { return List.copyOf(worlds.values()); }

    public class_3324 method_3760() { return playerManager; }

    public class_269 method_3845() { return scoreboard; }

    private class_1267 difficulty;

    /** Sets the server's difficulty (every world's). */
    public void method_3776(class_1267 difficulty, boolean force) { this.difficulty = difficulty; }

    /** Host: the difficulty last set, or null when none was. */
    public class_1267 difficulty() { return difficulty; }

    /** Host: adds a world (Fantasy opens runtime worlds through this). */
    public void addWorld(class_3218 world) { worlds.put(world.method_27983(), world); }

    /** Host: removes a world. */
    public void removeWorld(class_3218 world) { worlds.remove(world.method_27983()); }

    /** Host: one tick of every world. */
    public void tickWorlds() { for (class_3218 w : new ArrayList<>(worlds.values())) w.tick(); }
}

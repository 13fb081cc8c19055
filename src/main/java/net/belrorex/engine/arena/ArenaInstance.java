package net.belrorex.engine.arena;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

import org.jetbrains.annotations.Nullable;

/** One allocated arena: a temporary world built from a template. */
public final class ArenaInstance {

    private final ArenaTemplate template;
    private final RuntimeWorldHandle handle;
    final AtomicBoolean released = new AtomicBoolean(false);

    ArenaInstance(ArenaTemplate template, RuntimeWorldHandle handle) {
        this.template = template;
        this.handle = handle;
    }

    public class_3218 world() { return handle.asWorld(); }

    /** The id of the template this arena was allocated from. */
    public class_2960 templateId() { return template.id; }

    RuntimeWorldHandle handle() { return handle; }

    /** Sends {@code message} to every player in the arena world. */
    public void broadcast(class_2561 message) {
        for (class_3222 player : List.copyOf(world().method_18456())) player.method_7353(message, false);
    }

    /** A random spawn of {@code group}, or null when the template has none. */
    public @Nullable SpawnPoint randomSpawn(String group) {
        List<SpawnPoint> spawns = template.spawns(group);
        if (spawns.isEmpty()) return null;
        return spawns.get(ThreadLocalRandom.current().nextInt(spawns.size()));
    }
}

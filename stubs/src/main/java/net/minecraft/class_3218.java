// Stand-in for the game's server world (intermediary class_3218): game rules, time, spawn point, players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_1928 gameRules = new class_1928();
    private long time;
    private class_2338 spawnPos = new class_2338(0, 64, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }

    public class_1928 method_64395() { return gameRules; }

    /** The world's tick counter; as in the game, the other worlds read the overworld's. */
    public long method_75260() {
        class_3218 overworld = server.method_30002();
        return overworld == null || overworld == this ? time : overworld.method_75260();
    }

    /** Sets the time of day; the stand-in keeps none. */
    public void method_29199(long timeOfDay) {}

    public Spawn method_74854() { return new Spawn(new class_4208(method_27983(), spawnPos)); }

    /** Sets the world spawn. */
    public void method_27873(class_5217.class_12064 spawn) { this.spawnPos = spawn.pos(); }

    /** The world's damage sources. */
    public class_8109 method_48963() { return damageSources; }

    private final class_8109 damageSources = new class_8109();

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    /** Spawns particles; the stand-in draws nothing and reports how many were asked for. */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        return count;
    }

    /** Plays a sound at a position: the players of this world hear it (all but {@code except}). */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        for (class_3222 p : method_18456()) if (p != except) p.receive("sound", sound.toString());
    }

    /** Plays a sound at an entity's position: the players of this world hear it. */
    public void method_60511(class_1297 source, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        method_43128(null, x, y, z, sound, category, volume, pitch);
    }

    /** Plays a sound at a block: the players of this world hear it (all but {@code except}). */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    private final class_3215 chunkManager = new class_3215();

    public class_3215 method_14178() { return chunkManager; }

    /** Host: one tick of this world. */
    public void tick() {
        time++;
        for (class_1297 e : List.copyOf(entities)) if (e instanceof class_1309 living) living.tick();
    }

    /** The world's spawn point. */
    public record Spawn(class_4208 comp_4915) {
        public class_2338 method_74897() { return comp_4915.comp_2208(); }
    }
}

// Stand-in for the game's entity (intermediary class_1297): position, rotation, velocity and its world.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    class_1937 world;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    private class_243 velocity = class_243.field_1353;
    protected UUID uuid = UUID.randomUUID();
    /** Whether the velocity changed and must be sent to the client. */
    public boolean field_64356;
    public double field_6017;
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    protected float headYaw;

    protected class_1297(class_1937 world) { this.world = world; }

    public UUID method_5667() { return uuid; }

    public abstract class_2561 method_5477();

    public double method_23318() { return y; }

    public double method_23317() { return x; }

    public double method_23321() { return z; }

    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    public class_243 method_18798() { return velocity; }

    private int fireTicks;

    /** How many ticks the entity still burns. */
    public int method_20802() { return fireTicks; }

    public void method_20803(int fireTicks) { this.fireTicks = fireTicks; }

    /** The block the entity's feet are in. */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    /** The entity's box at its position. */
    public class_238 method_5829() { return dimensions.method_30231(x, y, z); }

    /**
     * The first block along the look direction from the eyes (at 0.9 of the height), within
     * {@code maxDistance}; a missed hit at the end of the ray when there is none.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        double dx = -Math.sin(yawRad) * Math.cos(pitchRad), dy = -Math.sin(pitchRad), dz = Math.cos(yawRad) * Math.cos(pitchRad);
        double ex = x, ey = y + dimensions.height() * 0.9, ez = z;
        for (double d = 0; d <= maxDistance; d += 0.05) {
            class_243 at = new class_243(ex + dx * d, ey + dy * d, ez + dz * d);
            class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350);
            if (!world.method_8320(pos).method_26215()) return new class_3965(at, pos);
        }
        class_243 end = new class_243(ex + dx * maxDistance, ey + dy * maxDistance, ez + dz * maxDistance);
        return class_3965.missed(end, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }

    public class_1937 method_73183() { return world; }

    private class_2945 dataTracker;

    /** The entity's tracked data, built through {@link #method_5693} when first asked for. */
    public class_2945 method_5841() {
        if (dataTracker == null) {
            class_2945.class_9222 builder = new class_2945.class_9222();
            method_5693(builder);
            dataTracker = builder.build();
        }
        return dataTracker;
    }

    /** Adds the entity's tracked data slots to the builder. */
    protected void method_5693(class_2945.class_9222 builder) {}

    /** The entity's network id. */
    public int method_5628() { return id; }

    public class_243 method_73189() { return new class_243(x, y, z); }

    /** The squared distance to another entity. */
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    /** Moves and turns the entity. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) { this.headYaw = headYaw; }

    /** Removes the entity from its world. */
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    /** A player right-clicks this entity with a hand; entities that do nothing pass. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    private class_4048 dimensions = class_4048.method_18385(0.6f, 1.8f);
    private boolean removed;

    /** The entity's size in a pose: the standing size of its kind. */
    public class_4048 method_18377(class_4050 pose) { return class_4048.method_18385(0.6f, 1.8f); }

    /** Recomputes the entity's size. */
    public void method_18382() { dimensions = method_18377(class_4050.field_18076); }

    /** Host: the entity's current size. */
    public class_4048 dimensions() { return dimensions; }

    /** Whether this entity stops {@code other} moving through it. */
    public boolean method_30948(class_1297 other) { return false; }

    /** Whether other entities can push this one. */
    public boolean method_5810() { return this instanceof class_1309; }

    /** Moves the entity to the position (for a player, as the server's position correction). */
    public void method_5859(double x, double y, double z) { setPosition(x, y, z); }

    /** Whether the entity stands on a block (the block under its feet is not air). */
    public boolean method_24828() {
        class_2338 below = class_2338.method_49637(x, y - 0.01, z);
        return world.method_8320(below).method_26204() != class_2246.field_10124;
    }

    public boolean method_31481() { return removed; }

    /** Why an entity is removed. */
    public enum class_5529 { field_26998 }

    /** Host: moves the entity within its world. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

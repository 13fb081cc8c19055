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

    public class_243 method_73189() { return pos(); }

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
    public void method_31472() { world.removeEntity(this); }

    /** A player right-clicks this entity with a hand; entities that do nothing pass. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    /** Host: moves the entity within its world. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host: the entity's position, rotation and velocity. */
    public class_243 pos() { return new class_243(x, y, z); }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }
    public class_243 velocity() { return velocity; }
}

// Stand-in for the game's entity velocity packet (intermediary class_2743): an entity's motion, sent to a client.
package net.minecraft;

public class class_2743 implements class_2596<Object> {
    private final int entityId;
    private final class_243 velocity;

    public class_2743(class_1297 entity) {
        this.entityId = entity.method_5628();
        this.velocity = entity.method_18798();
    }

    @Override public String toString() { return "velocity " + entityId + " " + velocity; }
}

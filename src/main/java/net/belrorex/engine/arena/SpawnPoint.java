package net.belrorex.engine.arena;

/** One spawn position of an arena template, in the arena world's coordinates. */
public final class SpawnPoint {

    public final double x;
    public final double y;
    public final double z;
    public final float yaw;
    public final float pitch;

    public SpawnPoint(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static SpawnPoint of(double x, double y, double z) {
        return new SpawnPoint(x, y, z, 0f, 0f);
    }
}

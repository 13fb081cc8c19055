// Stand-in for the game's entity dimensions (intermediary class_4048): width and height of an entity's box.
package net.minecraft;

public final class class_4048 {
    private final float width;
    private final float height;

    private class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Dimensions that do not scale with the entity. */
    public static class_4048 method_18385(float width, float height) { return new class_4048(width, height); }

    /** Host: the height. */
    public float height() { return height; }

    /** Dimensions that scale with the entity. */
    public static class_4048 method_18384(float width, float height) { return new class_4048(width, height); }

    /** The box of these dimensions standing at x/y/z (feet at y, centred on x and z). */
    public class_238 method_30231(double x, double y, double z) {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    @Override public String toString() { return "EntityDimensions[width=" + width + ", height=" + height + "]"; }
}

// Stand-in for the game's view frustum (intermediary class_4604): boxes within the view distance of the camera.
package net.minecraft;

public class class_4604 {
    /** How far the camera sees. */
    private static final double VIEW_DISTANCE = 64;
    private final class_243 camera;

    public class_4604(class_243 camera) { this.camera = camera; }

    /** Host: whether the box is in view. */
    public boolean isVisible(class_238 box) {
        double x = Math.max(box.minX, Math.min(camera.field_1352, box.maxX));
        double y = Math.max(box.minY, Math.min(camera.field_1351, box.maxY));
        double z = Math.max(box.minZ, Math.min(camera.field_1350, box.maxZ));
        return new class_243(x, y, z).method_1025(camera) <= VIEW_DISTANCE * VIEW_DISTANCE;
    }
}

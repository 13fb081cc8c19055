// Stand-in for the game's voxel shape (intermediary class_265): a union of boxes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class class_265 {
    static final class_265 EMPTY = new class_265(List.of());

    final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }

    /** The box around the whole shape; an empty shape has none. */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (class_238 b : boxes) {
            x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ);
        }
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    /** This shape moved by the offset. */
    public class_265 method_1096(double dx, double dy, double dz) {
        List<class_238> moved = new ArrayList<>();
        for (class_238 b : boxes) moved.add(b.offset(dx, dy, dz));
        return new class_265(moved);
    }

    /** Casts the segment from→to against this shape placed at {@code pos}; the first hit, or null. */
    public @Nullable class_3965 method_1092(class_243 from, class_243 to, class_2338 pos) {
        double best = -1;
        for (class_238 b : boxes) {
            double t = b.offset(pos.method_10263(), pos.method_10264(), pos.method_10260()).clip(from, to);
            if (t >= 0 && (best < 0 || t < best)) best = t;
        }
        if (best < 0) return null;
        class_243 hit = new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * best,
                from.field_1351 + (to.field_1351 - from.field_1351) * best,
                from.field_1350 + (to.field_1350 - from.field_1350) * best);
        return new class_3965(hit, pos);
    }

    /** Whether this shape, placed at {@code pos}, overlaps the box. */
    boolean intersects(class_2338 pos, class_238 box) {
        for (class_238 b : boxes) {
            if (b.offset(pos.method_10263(), pos.method_10264(), pos.method_10260()).method_994(box)) return true;
        }
        return false;
    }
}

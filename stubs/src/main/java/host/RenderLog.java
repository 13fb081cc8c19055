// The renderer stand-in: records what the client was asked to draw, one line each, and draws nothing.
// Positions are printed in world coordinates (the frame's camera position plus the matrix translation).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

public final class RenderLog {
    private static final List<String> LINES = new ArrayList<>();
    private static class_243 origin = class_243.field_1353;

    private RenderLog() {}

    /** Records one draw. */
    public static synchronized void draw(String line) { LINES.add(line); }

    /** A matrix stack's current translation as a world position. */
    public static String at(class_4587 matrices) {
        class_243 t = matrices.method_23760().translation();
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)",
                origin.field_1352 + t.field_1352, origin.field_1351 + t.field_1351, origin.field_1350 + t.field_1350);
    }

    /** A texture as the texture manager finds it: its PNG size under assets/, or "missing". */
    public static String texture(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return id + " (missing)";
            ByteBuffer head = ByteBuffer.wrap(in.readNBytes(24));
            return id + " (" + head.getInt(16) + "x" + head.getInt(20) + ")";
        } catch (IOException | IndexOutOfBoundsException e) {
            return id + " (unreadable)";
        }
    }

    /** Starts a frame seen from the camera position; earlier lines are dropped. */
    public static synchronized void begin(class_243 camera) {
        LINES.clear();
        origin = camera;
    }

    /** The lines drawn since {@link #begin}, which are then dropped. */
    public static synchronized List<String> take() {
        List<String> out = List.copyOf(LINES);
        LINES.clear();
        return out;
    }
}

// Stand-in for the game's render command queue (intermediary class_11659): what is submitted is recorded
// (host.RenderLog) and nothing is drawn.
package net.minecraft;

import host.RenderLog;

public class class_11659 {
    /** Submits a block model drawn with the light, overlay and outline colour (0 = none). */
    public void method_73481(class_4587 matrices, class_2680 state, int light, int overlay, int outlineColor) {
        RenderLog.draw("block " + state + " at " + RenderLog.at(matrices)
                + (outlineColor != 0 ? " outline #" + Integer.toHexString(outlineColor) : ""));
    }

    /** Submits a custom draw in a render layer; the stand-in runs it at once. */
    public void method_73483(class_4587 matrices, class_1921 layer, class_11661 custom) {
        class_4587.class_4665 entry = new class_4587.class_4665();
        entry.method_66521(matrices.method_23760());
        custom.render(entry, new class_4588());
    }

    /** A custom draw: gets the matrix entry and the vertex consumer of its layer. */
    @FunctionalInterface
    public interface class_11661 {
        void render(class_4587.class_4665 matrices, class_4588 consumer);
    }

    /** Host: submits an entity's model (what the stand-in's entity renderers draw). */
    public void submitModel(String what, class_4587 matrices) { RenderLog.draw("model " + what + " at " + RenderLog.at(matrices)); }

    /** Host: submits a name label. */
    public void submitLabel(class_2561 text, class_4587 matrices) {
        RenderLog.draw("name \"" + text.getString() + "\" at " + RenderLog.at(matrices));
    }
}

// Stand-in for the game's block render manager (intermediary class_776): records the block draws.
package net.minecraft;

import java.util.List;

import host.RenderLog;

public class class_776 {
    /** Draws a block as an entity model through the consumer provider (here: the outline provider). */
    public void method_3353(class_2680 state, class_4587 matrices, class_4618 consumers, int light, int overlay) {
        RenderLog.draw("outline " + state + " at " + RenderLog.at(matrices) + " #" + Integer.toHexString(consumers.color()));
    }

    /** The block state's model. */
    public class_1087 method_3349(class_2680 state) { return new class_1087(state); }

    /** Draws model parts of a block in the world at a position (lit by the world there). */
    public void method_3355(class_2680 state, class_2338 pos, class_1922 world, class_4587 matrices,
                            class_4588 consumer, boolean cull, List<class_10889> parts) {
        RenderLog.draw("block " + state + " in world at " + pos + " (" + parts.size() + " part, world light) drawn at "
                + RenderLog.at(matrices));
    }
}

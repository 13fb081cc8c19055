// Stand-in for the game's GUI draw context (intermediary class_332): records fills, textures and text.
package net.minecraft;

import host.RenderLog;

public class class_332 {
    /** Fills a rectangle with a colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        RenderLog.draw("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    /** Draws a region of a texture. */
    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        RenderLog.draw("texture " + RenderLog.texture(texture) + " at " + x + "," + y + " size " + width + "x" + height);
    }

    /** Draws a text centred on x, with a shadow. */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        RenderLog.draw("text \"" + text.getString() + "\" centred at " + centerX + "," + y);
    }
}

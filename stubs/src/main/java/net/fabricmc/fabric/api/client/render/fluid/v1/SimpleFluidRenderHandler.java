// Stand-in for Fabric API's simple fluid render handler: a fluid drawn with a still and a flowing
// texture, tinted.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_2960;

public class SimpleFluidRenderHandler implements FluidRenderHandler {
    private final class_2960 stillTexture;
    private final class_2960 flowingTexture;
    private final int tint;

    public SimpleFluidRenderHandler(class_2960 stillTexture, class_2960 flowingTexture, int tint) {
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
        this.tint = tint;
    }

    /** Host: the still and flowing textures (sprite ids) and the tint. */
    public class_2960 stillTexture() { return stillTexture; }
    public class_2960 flowingTexture() { return flowingTexture; }
    public int tint() { return tint; }
}

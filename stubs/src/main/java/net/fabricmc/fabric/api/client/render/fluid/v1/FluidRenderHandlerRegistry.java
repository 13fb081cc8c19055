// Stand-in for Fabric API's fluid render handler registry: the client's handler for each fluid.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3611;

public final class FluidRenderHandlerRegistry {
    public static final FluidRenderHandlerRegistry INSTANCE = new FluidRenderHandlerRegistry();

    private final Map<class_3611, FluidRenderHandler> handlers = new ConcurrentHashMap<>();

    private FluidRenderHandlerRegistry() {}

    public void register(class_3611 fluid, FluidRenderHandler handler) { handlers.put(fluid, handler); }

    /** Host: every fluid's handler. */
    public Map<class_3611, FluidRenderHandler> handlers() { return Map.copyOf(handlers); }
}

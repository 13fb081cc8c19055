// Stand-in for Fabric API's fluid render handler: how the client draws a fluid.
package net.fabricmc.fabric.api.client.render.fluid.v1;

public interface FluidRenderHandler {}

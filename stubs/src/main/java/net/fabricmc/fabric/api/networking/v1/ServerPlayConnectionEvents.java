// Stand-in for Fabric API's play connection events: a player joined, a player disconnected.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API also has an INIT event, absent here.
 */
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> (h, s, server) -> { for (Join l : ls) l.onPlayReady(h, s, server); });
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, server) -> { for (Disconnect l : ls) l.onPlayDisconnect(h, server); });

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface public interface Join { void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server); }
    @FunctionalInterface public interface Disconnect { void onPlayDisconnect(class_3244 handler, MinecraftServer server); }
}

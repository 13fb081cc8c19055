// Stand-in for Fabric API's server play networking: payloads to a player's client and the server's
// receivers of what clients send.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Host: where payloads for a player's client go (the client start sets it); else the player records them. */
    public static volatile BiConsumer<class_3222, class_8710> clientSink = (player, payload) ->
            player.receive("payload", payload.method_56479().id() + " " + payload);

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Sends the payload to the player's client. */
    public static void send(class_3222 player, class_8710 payload) {
        clientSink.accept(player, PayloadTypeRegistry.overTheWire(PayloadTypeRegistry.playS2C(), payload));
    }

    /** Host: a payload from the player's client reaches the server's receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        T read = PayloadTypeRegistry.overTheWire(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        MinecraftServer server = player.method_51469().method_8503();
        handler.receive(read, new Context() {
            @Override public class_3222 player() { return player; }
            @Override public MinecraftServer server() { return server; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    /** The player who sent a payload and its server. */
    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}

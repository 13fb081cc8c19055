// The client side of the client start: one local player whose client (the stand-in class_310) runs the
// mods' client entrypoints against the server in this process. The server's payloads to the local player
// reach the client's receivers, the client's payloads reach the server, the client's world mirrors the
// server's players each client tick, key bindings can be pressed, and a frame can be drawn.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_898;

public final class Client {
    /** Where the client's lines (what it shows its player) go besides {@link #shown} (the start prints them). */
    public static volatile Consumer<String> sink = line -> {};

    public final Host host;
    public final class_310 mc;
    /** The local player's name. */
    public final String name;
    /** What the client showed its player, one "kind: text" line each ("actionbar: ..."). */
    public final List<String> shown = new ArrayList<>();
    private final class_898 dispatcher = new class_898();

    private Client(Host host, class_310 mc, String name) {
        this.host = host;
        this.mc = mc;
        this.name = name;
        BiConsumer<class_3222, class_8710> toPlayer = ServerPlayNetworking.clientSink;
        ServerPlayNetworking.clientSink = (player, payload) -> {
            toPlayer.accept(player, payload);
            if (player.method_7334().name().equals(name)) ClientPlayNetworking.receive(mc, payload);
        };
        ClientPlayNetworking.serverSink = payload -> {
            class_3222 me = host.player(name);
            if (me != null) ServerPlayNetworking.receive(me, payload);
        };
        class_746.sink = (player, line) -> {
            shown.add(line);
            sink.accept(line);
        };
    }

    /**
     * Starts the client and the server (Host.start runs the main, then the client entrypoints); the
     * mixin agent must have been started with -Dbelrorex.side=client so the client mixins apply.
     */
    public static Client start(Path runDir, String name) throws Exception {
        if (!"client".equals(System.getProperty("belrorex.side"))) {
            throw new IllegalStateException("the client start needs -Dbelrorex.side=client");
        }
        class_310 mc = new class_310();
        return new Client(Host.start(runDir), mc, name);
    }

    /** The local player joins the server; the client enters its world. */
    public class_3222 join() {
        class_3222 me = host.join(name);
        syncWorld();
        return me;
    }

    /** One server tick, then one client tick. */
    public void tick() {
        host.tick();
        tickClient();
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** One client tick: the world as the server sent it, queued tasks (payload handlers), END_CLIENT_TICK. */
    private void tickClient() {
        syncWorld();
        mc.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** The server's entity updates: the client world holds the players of the local player's world, where they are. */
    private void syncWorld() {
        class_3222 me = host.player(name);
        if (me == null) {
            if (mc.field_1687 != null) {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), mc);
                mc.field_1687 = null;
                mc.field_1724 = null;
            }
            return;
        }
        class_3218 world = me.method_51469();
        if (mc.field_1687 == null || !mc.field_1687.method_27983().equals(world.method_27983())) {
            mc.field_1687 = new class_638(host.server, world.method_27983());
            mc.field_1724 = null;
        }
        class_638 view = mc.field_1687;
        Set<Integer> present = new HashSet<>();
        for (class_3222 p : world.method_18456()) {
            int id = p.method_5628();
            present.add(id);
            class_1297 copy = view.method_8469(id);
            if (copy == null) {
                class_742 player = p == me ? new class_746(view, p.method_7334(), id) : new class_745(view, p.method_7334(), id);
                view.addEntity(player);
                player.method_18382();
                if (player instanceof class_746 local) mc.field_1724 = local;
                copy = player;
            }
            copy.method_5808(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455());
        }
        for (class_1297 e : view.entities()) if (!present.contains(e.method_5628())) view.removeEntity(e);
    }

    /** Presses a key binding, named by its translation key or its key's letter; false when none matches. */
    public boolean press(String key) {
        for (class_304 binding : KeyBindingHelper.bindings()) {
            boolean letter = key.length() == 1 && Character.toUpperCase(key.charAt(0)) == binding.code();
            if (binding.translationKey().equals(key) || letter) {
                binding.press();
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one frame of the world as the game's world renderer would: the camera (behind the player in
     * third person), each entity in the frustum through the entity render manager. Returns what the
     * renderer stand-in was asked to draw.
     */
    public List<String> frame() {
        class_746 me = mc.field_1724;
        class_638 world = mc.field_1687;
        if (me == null || world == null) return List.of("no world");
        boolean thirdPerson = mc.field_1690.method_31044() != class_5498.FIRST_PERSON;
        class_243 camera = me.method_73189().method_1031(0, 1.62, 0);
        if (thirdPerson) {
            double yaw = Math.toRadians(me.method_36454());
            camera = camera.method_1031(Math.sin(yaw) * 4, 0, -Math.cos(yaw) * 4);
        }
        RenderLog.begin(camera);
        RenderLog.draw(String.format(Locale.ROOT, "camera %s at (%.2f, %.2f, %.2f)", thirdPerson ? "third person" : "first person",
                camera.field_1352, camera.field_1351, camera.field_1350));
        class_4604 frustum = new class_4604(camera);
        class_12075 cameraState = new class_12075();
        class_11659 queue = new class_11659();
        for (class_1297 e : world.entities()) {
            if (e == me && !thirdPerson) continue;
            if (!dispatcher.method_3950(e, frustum, camera.field_1352, camera.field_1351, camera.field_1350)) {
                RenderLog.draw("culled " + e.method_5477().getString());
                continue;
            }
            class_10017 state = dispatcher.method_72977(e, 1.0f);
            dispatcher.method_72976(state, cameraState, e.method_23317() - camera.field_1352, e.method_23318() - camera.field_1351,
                    e.method_23321() - camera.field_1350, new class_4587(), queue);
        }
        return RenderLog.take();
    }

    /** The fluid render handlers the client has, one line each: the fluid, its textures as found, the tint. */
    public List<String> fluids() {
        List<String> lines = new ArrayList<>();
        FluidRenderHandlerRegistry.INSTANCE.handlers().forEach((fluid, handler) -> lines.add("fluid " + fluid.getClass().getName() + ": "
                + (handler instanceof SimpleFluidRenderHandler simple
                        ? "still " + sprite(simple.stillTexture()) + ", flowing " + sprite(simple.flowingTexture())
                                + ", tint #" + Integer.toHexString(simple.tint())
                        : handler.getClass().getName())));
        lines.sort(null);
        return lines;
    }

    private static String sprite(class_2960 id) {
        return RenderLog.texture(class_2960.method_60655(id.method_12836(), "textures/" + id.method_12832() + ".png"));
    }

    /** Draws one frame of the loading (splash) overlay; returns what was drawn. */
    public List<String> splash() {
        RenderLog.begin(class_243.field_1353);
        new class_425().method_25394(new class_332(), 0, 0, 0f);
        return RenderLog.take();
    }
}

// Stand-in for the game's server player (intermediary class_3222): what it is sent is kept for the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import host.SidebarView;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** Host: where every line a player receives goes besides its own list (the start prints them). */
    public static volatile BiConsumer<class_3222, String> sink = (p, line) -> {};

    private final MinecraftServer server;
    /** Host: what this player was sent, one "kind: text" line each. */
    public final List<String> received = new ArrayList<>();
    /** The player's network handler, set when the player list connects the player. */
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(world, profile);
        this.server = server;
        this.sidebar = new SidebarView(this, server);
    }

    /** Host: what this player's client shows in its sidebar. */
    public final SidebarView sidebar;

    private int lastSyncId;
    private class_1703 screen;

    /** Opens the factory's screen for this player. */
    public void method_17355(class_3908 factory) {
        if (screen != null) method_7346();
        screen = factory.method_17357(++lastSyncId, method_31548(), this);
        field_7512 = screen;
        StringBuilder line = new StringBuilder(factory.method_5476().getString());
        class_1263 menu = screen.inventories.get(0);
        for (int i = 0; i < menu.method_5439(); i++) {
            class_1799 stack = menu.method_5438(i);
            if (!stack.method_7960()) line.append(" | ").append(i).append(": ").append(stack.name());
        }
        receive("screen", line.toString());
    }

    /** Closes the open screen. */
    public void method_7346() {
        if (screen == null) return;
        screen.closed(this);
        screen = null;
        field_7512 = field_7498;
        receive("screen", "closed");
    }

    /** Host: the open screen's handler, or null. */
    public class_1703 openScreen() { return screen; }

    public class_3218 method_51469() { return (class_3218) world; }

    public class_11560 method_72498() { return new class_11560(method_5667(), method_7334().name()); }

    /** Changes the game mode; false when it already was that mode. */
    public boolean method_7336(class_1934 mode) {
        if (gameMode == mode) return false;
        gameMode = mode;
        return true;
    }

    /** Host: the player's game mode. */
    public class_1934 gameMode() { return gameMode; }

    /**
     * Teleports the player, moving it into {@code world} when it is another one; a player that changes
     * world is then sent that world's border (of the world's info, the part the project sets).
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags,
                                float yaw, float pitch, boolean resetCamera) {
        boolean changed = this.world != world;
        if (changed) {
            this.world.removeEntity(this);
            world.addEntity(this);
        }
        method_5808(x, y, z, yaw, pitch);
        receive("packet", "position " + world.method_27983().method_29177() + " " + method_73189());
        if (changed && field_13987 != null) field_13987.method_14364(new class_5889(world.method_8621()));
        return true;
    }

    /** Sends the player's abilities (flight) to its client. */
    public void method_7355() {
        class_1656 a = method_31549();
        receive("packet", "abilities mayfly=" + a.field_7478 + " flying=" + a.field_7479);
    }

    /** Sends a chat message to the player. */
    public void method_64398(class_2561 message) { receive("chat", message.getString()); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        receive(overlay ? "actionbar" : "chat", message.getString());
    }

    /** Host: records a line this player received. */
    public void receive(String kind, String text) {
        String line = kind + ": " + text;
        received.add(line);
        sink.accept(this, line);
    }
}

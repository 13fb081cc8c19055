// Stand-in for the game's player list (intermediary class_3324): the online players and operators.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public List<class_3222> method_14571() { return List.copyOf(players); }

    /** Whether the player is an operator. */
    public boolean method_14569(class_11560 entry) { return operators.contains(entry.id()); }

    /**
     * A player connects: it gets a network handler on the connection, enters the list and its world,
     * the join message goes to everyone, and the players are told of each other.
     */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 data) {
        player.field_13987 = new class_3244(connection, player);
        players.add(player);
        player.method_51469().addEntity(player);
        this.method_43514(class_2561.method_43470(player.method_7334().name() + " joined the game"), false);
        EnumSet<class_2703.class_5893> actions = EnumSet.of(class_2703.class_5893.field_29136,
                class_2703.class_5893.field_40700, class_2703.class_5893.field_29138, class_2703.class_5893.field_29137);
        class_2703 added = new class_2703(actions, List.of(player));
        for (class_3222 p : players) if (p != player) p.field_13987.method_14364(added);
        player.field_13987.method_14364(new class_2703(actions, players));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() {}, server);
    }

    /** Respawns a dead player at its world's spawn, with full health. */
    public class_3222 method_14556(class_3222 player, boolean alive, class_1297.class_5529 reason) {
        class_3218 world = player.method_51469();
        class_2338 spawn = world.method_74854().method_74897();
        player.respawn();
        player.method_48105(world, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                java.util.Set.of(), 0f, 0f, true);
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, alive);
        return player;
    }

    /** Sends a message to every player (the action bar when {@code overlay}). */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 p : List.copyOf(players)) p.method_7353(message, overlay);
    }

    /** Takes a player out of the list and its world. */
    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_51469().removeEntity(player);
    }

    /** Host: a player disconnects. */
    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        method_14611(player);
    }

    /** Host: makes the player an operator. */
    public void addOperator(UUID uuid) { operators.add(uuid); }
}

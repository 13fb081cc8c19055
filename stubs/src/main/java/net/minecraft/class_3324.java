// Stand-in for the game's player list (intermediary class_3324): the online players and operators.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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

    /** Host: a player connects and enters their world. */
    public void join(class_3222 player) {
        players.add(player);
        player.method_51469().addEntity(player);
    }

    /** Host: a player disconnects. */
    public void leave(class_3222 player) {
        players.remove(player);
        player.method_51469().removeEntity(player);
    }

    /** Host: makes the player an operator. */
    public void addOperator(UUID uuid) { operators.add(uuid); }
}

// Stand-in for the game's client world (intermediary class_638): the entities the client was sent, and
// the blocks of the server's world of the same key (the chunks it was sent).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    /** Host: the client's copy of a world of the (in-process) server. */
    public class_638(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }

    @Override public boolean method_8608() { return true; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_3218 source = server.method_3847(method_27983());
        return source != null ? source.method_8320(pos) : super.method_8320(pos);
    }

    /** The entity with this network id, or null. */
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    /** The players in this world. */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }
}

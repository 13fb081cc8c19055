// Stand-in for the Fantasy runtime-world library: opens temporary worlds on the server.
package xyz.nucleoid.fantasy;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1510;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7134;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class Fantasy {
    private static final Map<MinecraftServer, Fantasy> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;

    private Fantasy(MinecraftServer server) { this.server = server; }

    public static synchronized Fantasy get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, Fantasy::new);
    }

    /** Opens an empty world under {@code key}; it is deleted again through its handle. */
    public RuntimeWorldHandle openTemporaryWorld(class_2960 key, RuntimeWorldConfig config) {
        class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, key);
        if (server.method_3847(worldKey) != null) throw new IllegalStateException("World already open: " + key);
        class_3218 world = new class_3218(server, worldKey);
        server.addWorld(world);
        // The game starts a dragon fight in a world of the End's type; its dragon stands at the centre.
        if (config.dimensionType() == class_7134.field_37668) {
            class_1510 dragon = new class_1510(world);
            dragon.setPosition(0.5, 128, 0.5);
            world.method_8649(dragon);
        }
        return new RuntimeWorldHandle(server, world);
    }
}

// Stand-in for the game's world (intermediary class_1937): blocks in a sparse map (air elsewhere) and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));
    public static final class_5321<class_1937> field_25181 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_end"));

    protected final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = new class_5819();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    /** Whether this is the client's world. */
    public boolean method_8608() { return false; }

    public class_5321<class_1937> method_27983() { return key; }

    public MinecraftServer method_8503() { return server; }

    public class_5819 method_8409() { return random; }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** Whether no block collides with the box (the stand-in does not count entities). */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = method_8320(pos);
                    if (state.method_26218(class_2682.field_12294, pos).intersects(pos, box)) return false;
                }
            }
        }
        return true;
    }

    /** Sets a block (the flags, which say whom to tell, do not matter to the stand-in). */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        setBlock(pos, state);
        return true;
    }

    /** The fluid standing at the position: a fluid block's fluid, else none. */
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /** The lowest block Y of the world. */
    public int method_31607() { return -64; }

    /** The highest block Y of the world. */
    public int method_31600() { return 319; }

    /** The Y above the highest block of the column that is not air, or the bottom when there is none. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        for (int y = method_31600(); y >= method_31607(); y--) {
            if (blocks.containsKey(new class_2338(x, y, z))) return y + 1;
        }
        return method_31607();
    }

    /** Loads (in the game: generates) the chunk; the stand-in's blocks live in the world's map. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        loadedChunks.add(class_1923.method_8331(chunkX, chunkZ));
        return new class_2818(chunkX, chunkZ);
    }

    /** Chunks loaded because something asked for them; chunks near players are loaded as well. */
    private final java.util.Set<Long> loadedChunks = new java.util.HashSet<>();
    /** How many chunks around a player stay loaded (the server's view distance). */
    private static final int VIEW_DISTANCE = 10;

    /** Whether the chunk at chunk x/z is loaded: asked for, or within the view distance of a player here. */
    public boolean method_8393(int chunkX, int chunkZ) {
        if (loadedChunks.contains(class_1923.method_8331(chunkX, chunkZ))) return true;
        for (class_1297 e : entities) {
            if (!(e instanceof class_3222 p)) continue;
            class_1923 c = new class_1923(p.method_24515());
            if (Math.abs(c.field_9181 - chunkX) <= VIEW_DISTANCE && Math.abs(c.field_9180 - chunkZ) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    private final class_2784 border = new class_2784();

    public class_2784 method_8621() { return border; }

    /** Host: sets a block (air removes it from the map). */
    public void setBlock(class_2338 pos, class_2680 state) {
        if (state.method_26204() == class_2246.field_10124) blocks.remove(pos);
        else blocks.put(pos, state);
    }

    /** Host: an entity enters this world. */
    public void addEntity(class_1297 entity) {
        entity.world = this;
        if (entities.contains(entity)) return;
        entities.add(entity);
        track(entity, true);
    }

    /** Host: an entity leaves this world. */
    public void removeEntity(class_1297 entity) {
        if (!entities.contains(entity)) return;
        track(entity, false);
        entities.remove(entity);
    }

    /** The server's entity tracking: the players of this world start or stop seeing the entity, and a player the others. */
    private void track(class_1297 entity, boolean start) {
        for (class_1297 other : List.copyOf(entities)) {
            if (other == entity) continue;
            if (other instanceof class_3222 viewer) fireTracking(entity, viewer, start);
            if (entity instanceof class_3222 viewer) fireTracking(other, viewer, start);
        }
    }

    private static void fireTracking(class_1297 entity, class_3222 viewer, boolean start) {
        if (start) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, viewer);
        else EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(entity, viewer);
    }

    /** Spawns an entity into this world. */
    public boolean method_8649(class_1297 entity) {
        addEntity(entity);
        return true;
    }

    /** The entities of a class standing in the box that the predicate accepts. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && box.contains(e.x, e.y, e.z) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** Host: the entities in this world. */
    public List<class_1297> entities() { return List.copyOf(entities); }
}

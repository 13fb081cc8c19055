// Stand-in for Fabric Loader's API: the game and config directories and the loaded mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public interface FabricLoader {
    /** Host: the loader the host set up. */
    Holder HOLDER = new Holder();

    static FabricLoader getInstance() { return HOLDER.loader; }

    Path getGameDir();

    Path getConfigDir();

    boolean isModLoaded(String id);

    /** Host: sets up the loader for a game directory and the ids of the mods it loaded. */
    static void setUp(Path gameDir, Set<String> mods) {
        HOLDER.loader = new FabricLoader() {
            @Override public Path getGameDir() { return gameDir; }
            @Override public Path getConfigDir() { return gameDir.resolve("config"); }
            @Override public boolean isModLoaded(String id) { return mods.contains(id); }
        };
    }

    /** Host: holds the current loader. */
    final class Holder {
        volatile FabricLoader loader;
    }
}

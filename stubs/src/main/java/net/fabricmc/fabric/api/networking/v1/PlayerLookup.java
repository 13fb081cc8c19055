// Stand-in for Fabric API's player lookup: the players who see an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** The players tracking the entity: the other players in its world (no view distance here). */
    public static Collection<class_3222> tracking(class_1297 entity) {
        Collection<class_3222> out = new ArrayList<>();
        if (!(entity.method_73183() instanceof class_3218 world)) return out;
        for (class_3222 p : world.method_18456()) if (p != entity) out.add(p);
        return out;
    }
}

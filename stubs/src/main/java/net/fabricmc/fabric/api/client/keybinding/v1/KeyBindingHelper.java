// Stand-in for Fabric API's key binding helper: the mods' key bindings, which the host can press.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    /** Adds the binding to the game's controls. */
    public static class_304 registerKeyBinding(class_304 binding) {
        BINDINGS.add(binding);
        return binding;
    }

    /** Host: the registered bindings. */
    public static List<class_304> bindings() { return List.copyOf(BINDINGS); }
}

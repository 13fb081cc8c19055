package net.belrorex.engine.npc;

import net.minecraft.class_2561;

/**
 * Duck-typing interface implemented by a mixin on the text display
 * entity. Gives access to its text, background, and opacity
 * tracked-data fields via public methods.
 *
 * <p>{@link #belrorex$setText} lets {@link NpcService} change an existing
 * NPC's hologram in-place.
 */
public interface TextDisplayDuck {

    /**
     * NpcService casts text displays to this; the cast fails unless the mixin applies.
     */
    void belrorex$setText(class_2561 text);

    void belrorex$setBackground(int argb);

    void belrorex$setTextOpacity(byte opacity);
}

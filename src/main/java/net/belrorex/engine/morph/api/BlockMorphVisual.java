package net.belrorex.engine.morph.api;

import net.minecraft.class_2680;

/**
 * A morphed player drawn as a block.
 *
 * @param blockState the block to draw
 */
public record BlockMorphVisual(class_2680 blockState) implements MorphVisual {
}

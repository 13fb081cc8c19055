package net.belrorex.engine.morph.api;

/**
 * What a morphed player is drawn as. Renderers are looked up by the exact
 * class of the visual.
 */
public sealed interface MorphVisual permits BlockMorphVisual {
}

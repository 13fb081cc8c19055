package net.belrorex.engine.morph.render;

import java.util.IdentityHashMap;
import java.util.Map;

import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.MorphVisual;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identity-keyed registry mapping {@link MorphVisual} subtypes to their
 * {@link MorphVisualRenderer}. Adding a new {@code MorphVisual} variant
 * requires registering a matching {@code MorphVisualRenderer}.
 */
public final class MorphRendererRegistry {

    public static final MorphRendererRegistry INSTANCE = new MorphRendererRegistry();

    /**
     * Class objects are compared by reference, which matches how Class equality already behaves.
     */
    private final Map<Class<? extends MorphVisual>, MorphVisualRenderer<?>> renderers = new IdentityHashMap<>();

    private MorphRendererRegistry() {}

    public <V extends MorphVisual> void register(@NotNull MorphVisualRenderer<V> renderer) {
        Class<V> type = renderer.visualType();
        // Registering the same instance again logs nothing. A different instance for the same type
        // replaces the old one with a warning.
        MorphVisualRenderer<?> existing = renderers.put(type, renderer);
        if (existing != null && existing != renderer) {
            MorphDebug.LOG.warn("MorphRendererRegistry: replaced existing renderer for {} (was {}, now {})",
                    type.getSimpleName(), existing.getClass().getSimpleName(), renderer.getClass().getSimpleName());
        } else if (existing == null) {
            MorphDebug.LOG.info("MorphRendererRegistry: registered renderer for {} -> {}",
                    type.getSimpleName(), renderer.getClass().getSimpleName());
        }
    }

    /** Returns the registered renderer for {@code visual}'s runtime type, or {@code null}. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <V extends MorphVisual> MorphVisualRenderer<V> lookup(@NotNull V visual) {
        // Matches the exact runtime class only. A subclass of a registered visual type gets null,
        // so each concrete visual class needs its own registration.
        return (MorphVisualRenderer<V>) renderers.get(visual.getClass());
    }

    /** Total registered visual mappings. */
    public int size() { return renderers.size(); }
}

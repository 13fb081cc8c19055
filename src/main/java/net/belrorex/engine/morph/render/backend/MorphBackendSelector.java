package net.belrorex.engine.morph.render.backend;

import net.fabricmc.loader.api.FabricLoader;
import net.belrorex.engine.morph.MorphDebug;

/**
 * Resolves a {@link MorphRendererBackend} once per process, presenting a
 * single shared instance to every {@link net.belrorex.engine.morph.api.MorphVisual}
 * renderer.
 *
 * <p>Detection logic:
 * <ol>
 *   <li>If Sodium is present (mod-id detection) AND a {@code SodiumBackend}
 *       class can be loaded and instantiated reflectively, use it.</li>
 *   <li>Otherwise: install {@link VanillaBackend}.</li>
 * </ol>
 */
public final class MorphBackendSelector {

    private static final String SODIUM_BACKEND_CLASS = "net.belrorex.engine.morph.render.backend.SodiumBackend";
    private static final String SODIUM_MOD_ID = "sodium";

    private static volatile MorphRendererBackend backend;

    private MorphBackendSelector() {}

    /** Returns the active backend. First call triggers initialization. */
    public static MorphRendererBackend get() {
        // Double-checked locking. The volatile field makes the instance stored inside the lock
        // visible to threads that read it without locking.
        MorphRendererBackend b = backend;
        if (b != null) return b;
        synchronized (MorphBackendSelector.class) {
            if (backend == null) {
                backend = select();
                MorphDebug.backend("Active backend = {}", backend.name());
            }
            return backend;
        }
    }

    private static MorphRendererBackend select() {
        // The mod-id check comes first, so SodiumBackend is never loaded reflectively when Sodium
        // is absent.
        if (FabricLoader.getInstance().isModLoaded(SODIUM_MOD_ID)) {
            try {
                Class<?> cls = Class.forName(SODIUM_BACKEND_CLASS);
                Object instance = cls.getDeclaredConstructor().newInstance();
                if (instance instanceof MorphRendererBackend mb) {
                    MorphDebug.backend("Detected Sodium, loaded SodiumBackend reflectively");
                    return mb;
                }
                MorphDebug.LOG.warn("Sodium present but {} does not implement MorphRendererBackend — falling back to vanilla",
                        SODIUM_BACKEND_CLASS);
            } catch (ClassNotFoundException cnfe) {
                MorphDebug.LOG.info("Sodium present but no {} on classpath — vanilla backend handles it correctly. " +
                        "(Build the optional sodium sourceset to enable Sodium-specific optimisations.)", SODIUM_BACKEND_CLASS);
            } catch (Throwable t) {
                MorphDebug.LOG.warn("Sodium backend init failed, falling back to vanilla. Cause: {}", t.toString());
            }
        }
        // Every failure path ends here, so get() never returns null.
        return new VanillaBackend();
    }
}

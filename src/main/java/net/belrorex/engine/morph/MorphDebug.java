package net.belrorex.engine.morph;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight diagnostic + invariant logger for the morph system.
 *
 * <p>The verbose parts are toggled via JVM flags so diagnostics can be
 * switched on without rebuilding.
 *
 * <h3>What we look for</h3>
 * <p><b>backend(...)</b> \u2014 always-on info breadcrumbs for morph-engine
 * events.
 * <p><b>trace(...)</b> \u2014 verbose path details. Gated on
 * {@code -Dnelora.morph.debug=true}.
 * <p><b>renderTrace(...)</b> \u2014 special-cased gate for per-frame work.
 * Gated on {@code -Dnelora.morph.renderer=true} so renderer-side
 * diagnostics don't flood the default log.
 * <p><b>assertState(...)</b> \u2014 a thin invariant wrapper. By default it
 * logs a warning; when the JVM is started with
 * {@code -Dnelora.morph.assertions=true} it throws an
 * {@link AssertionError} instead.
 */
public final class MorphDebug {

    /**
     * Shared by the engine classes for their own info and warn lines, in addition to the gated
     * helpers below.
     */
    public static final Logger LOG = LoggerFactory.getLogger("BelrorexMorph");

    /**
     * Master verbose-trace switch. Read once at class-init so the cost
     * of {@link #trace(String, Object...)} is a single boolean branch
     * when disabled.
     */
    private static final boolean TRACE = Boolean.getBoolean("belrorex.morph.debug");

    /**
     * Promote assertState failures from a warn to a hard throw.
     */
    private static final boolean ASSERTIONS = Boolean.getBoolean("belrorex.morph.assertions");

    /**
     * Separate gate for renderer-side diagnostics, which run per-frame.
     */
    private static final boolean RENDER_DIAG = Boolean.getBoolean("belrorex.morph.renderer");

    private MorphDebug() {}

    /** {@code -Dnelora.morph.debug=true} flips this on. */
    public static boolean isTrace() {
        // Fixed at class initialisation, so setting the property after startup has no effect.
        return TRACE;
    }

    /** {@code -Dnelora.morph.renderer=true} flips this on. */
    public static boolean isRenderDiag() {
        return RENDER_DIAG;
    }

    /** {@code -Dnelora.morph.assertions=true} flips this on. */
    public static boolean areAssertionsOn() {
        return ASSERTIONS;
    }

    /** Unconditional info-level log \u2014 for lifecycle milestones the user wants in the log by default. */
    public static void backend(String fmt, Object... args) {
        // The prefix is joined into the format string, so any {} placeholders in fmt still bind to
        // args.
        LOG.info("[backend] " + fmt, args);
    }

    /** Verbose path tracing. Short-circuits on {@link #isTrace()}. */
    public static void trace(String fmt, Object... args) {
        // The caller still evaluates and boxes the arguments when tracing is off; only the log
        // call is skipped.
        if (TRACE) LOG.info("[trace] " + fmt, args);
    }

    /** Renderer-side tracing. Gated on the separate renderer flag. */
    public static void renderTrace(String fmt, Object... args) {
        if (RENDER_DIAG) LOG.info("[render] " + fmt, args);
    }

    /**
     * Invariant guard. By default it emits a warn so the game keeps
     * running; when {@code -Dnelora.morph.assertions=true} it throws.
     *
     * @param condition what SHOULD be true for the program to be correct
     * @param message same as the warn body \u2014 short sentence plus format
     *   args.
     */
    public static void assertState(boolean condition, String message, Object... args) {
        // A true condition returns before any formatting, so passing invariants cost no string
        // work.
        if (condition) return;
        if (ASSERTIONS) {
            // This is thrown as an Error, so catch blocks that only handle Exception will not
            // swallow it.
            throw new AssertionError("MorphDebug.assertState failed: " + String.format(message, args));
        }
        // Reached only when assertions are off, and execution continues after the warning.
        LOG.warn("[assert] " + message, args);
    }
}

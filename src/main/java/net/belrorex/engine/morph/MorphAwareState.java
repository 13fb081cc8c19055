package net.belrorex.engine.morph;

import net.belrorex.engine.morph.api.MorphSnapshot;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player morph state that can be reset, applied from a snapshot and
 * read back as a snapshot.
 */
public interface MorphAwareState {
    void prophunt$reset();
    /**
     * A null snapshot is accepted here, matching the nullable value that prophunt$snapshot
     * returns.
     */
    void prophunt$apply(@Nullable MorphSnapshot snap);
    /**
     * Returns the current morph snapshot, or {@code null} if there is none.
     */
    @Nullable MorphSnapshot prophunt$snapshot();
}

package net.belrorex.engine.arena;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/** Hands out arena worlds built from templates and takes them back. */
public interface ArenaService {

    /** Completes on the server thread with a world of its own for {@code template}. */
    CompletableFuture<ArenaInstance> allocate(@Nullable ArenaTemplate template);

    /** Deletes the arena's world. Safe to call more than once. */
    void release(ArenaInstance arena);
}

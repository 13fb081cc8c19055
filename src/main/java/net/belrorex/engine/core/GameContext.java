package net.belrorex.engine.core;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.events.EventBus;
import net.belrorex.engine.scheduler.Scheduler;

import org.slf4j.Logger;

/**
 * Per-instance handle a {@link GameInstance} uses to reach the rest of the
 * framework. All resources are scoped to this minigame instance.
 */
public final class GameContext {
    public final UUID instanceId;
    public final class_2960 modeId;
    public final MinecraftServer server;
    /**
     * Shared across instances. localBus, scheduler and log are built fresh for each instance by
     * GameLauncher.
     */
    public final ServiceRegistry services;
    public final EventBus localBus;
    public final Scheduler scheduler;
    /**
     * Cleanup, celebration particles and arena release all check for null before use.
     */
    public final ArenaInstance arena;   // may be null
    public final Logger log;

    public GameContext(
        UUID instanceId,
        class_2960 modeId,
        MinecraftServer server,
        ServiceRegistry services,
        EventBus localBus,
        Scheduler scheduler,
        ArenaInstance arena,
        Logger log
    ) {
        this.instanceId = instanceId;
        this.modeId = modeId;
        this.server = server;
        this.services = services;
        this.localBus = localBus;
        this.scheduler = scheduler;
        this.arena = arena;
        this.log = log;
    }
}

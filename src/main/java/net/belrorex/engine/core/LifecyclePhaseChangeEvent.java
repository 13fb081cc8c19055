package net.belrorex.engine.core;

import net.belrorex.engine.events.GameEvent;

/**
 * Fired on the minigame's local {@code EventBus} whenever its lifecycle
 * phase transitions, so observers can react without polling.
 */
public final class LifecyclePhaseChangeEvent implements GameEvent {
    private final GameInstance instance;
    private final GameLifecycle previous;
    private final GameLifecycle current;

    /**
     * previous is the phase at the moment of transition. The two may be equal, for example if
     * enterRunning is called twice.
     */
    public LifecyclePhaseChangeEvent(GameInstance instance, GameLifecycle previous, GameLifecycle current) {
        this.instance = instance;
        this.previous = previous;
        this.current = current;
    }

    public GameInstance instance() { return instance; }
    public GameLifecycle previous() { return previous; }
    public GameLifecycle current() { return current; }
}

package net.belrorex.engine.events;

/** Handle returned from subscribe, allows unsubscription. */
@FunctionalInterface
public interface Subscription {
	/**
	 * A second call does nothing, because the entry is already gone.
	 */
	void unsubscribe();
}

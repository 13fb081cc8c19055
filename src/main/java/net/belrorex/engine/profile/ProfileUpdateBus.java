package net.belrorex.engine.profile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronous fan-out listener bus for {@link ProfileUpdateEvent}.
 *
 * <p>Subscribers run on the publisher's thread.
 */
public final class ProfileUpdateBus {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileUpdateBus.class);

    /**
     * Copy-on-write lets subscribe() run during publish(); a subscriber added mid-publish is not
     * called for that event.
     */
    private final List<Consumer<ProfileUpdateEvent>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<ProfileUpdateEvent> sub) {
        // Duplicates are not checked, so a consumer added twice is called twice per event.
        subscribers.add(sub);
    }

    public void publish(ProfileUpdateEvent event) {
        for (Consumer<ProfileUpdateEvent> sub : subscribers) {
            try {
                sub.accept(event);
            } catch (Throwable t) {
                // Subscribers must not be able to crash the reward pipeline.
                LOG.warn("ProfileUpdateBus subscriber threw", t);
            }
        }
    }
}

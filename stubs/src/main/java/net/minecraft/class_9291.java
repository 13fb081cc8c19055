// Stand-in for the game's lodestone tracker item component (intermediary class_9291): where a compass points.
package net.minecraft;

import java.util.Optional;

public final class class_9291 {
    private final Optional<class_4208> target;

    public class_9291(Optional<class_4208> target, boolean tracked) { this.target = target; }

    /** Host: where the compass points (empty: it spins). */
    public Optional<class_4208> target() { return target; }
}

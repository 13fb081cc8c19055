// Stand-in for the game's block state model (intermediary class_1087): one part per state.
package net.minecraft;

import java.util.List;

public class class_1087 {
    private final class_2680 state;

    class_1087(class_2680 state) { this.state = state; }

    /** The parts picked with the random source. */
    public List<class_10889> method_68512(class_5819 random) { return List.of(new class_10889(state)); }
}

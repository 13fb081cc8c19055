// Stand-in for the game's tracked data handlers (intermediary class_2943).
package net.minecraft;

import java.util.Optional;

public final class class_2943 {
    /** An optional block state. */
    public static final class_2941<Optional<class_2680>> field_42236 = new class_2941<>() {};

    private class_2943() {}
}

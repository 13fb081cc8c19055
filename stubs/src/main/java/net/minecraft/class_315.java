// Stand-in for the game's client options (intermediary class_315): the camera perspective.
package net.minecraft;

public class class_315 {
    private final class_5498 perspective = class_5498.FIRST_PERSON;

    /** The camera perspective in use. */
    public class_5498 method_31044() {
        return perspective;
    }
}

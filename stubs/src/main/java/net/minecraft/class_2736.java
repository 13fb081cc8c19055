// Stand-in for the game's scoreboard display packet (intermediary class_2736): puts an objective in a
// display slot on the client, or (null) clears the slot.
package net.minecraft;

public final class class_2736 implements class_2596<Object> {
    private final class_8646 slot;
    private final String objective;

    public class_2736(class_8646 slot, class_266 objective) {
        this.slot = slot;
        this.objective = objective == null ? null : objective.method_1113();
    }

    @Override public void apply(class_3222 receiver) { receiver.sidebar.display(slot, objective); }
}

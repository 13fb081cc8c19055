// Stand-in for the game's scoreboard objective packet (intermediary class_2751): mode 0 adds,
// 1 removes, 2 updates an objective on the client.
package net.minecraft;

public final class class_2751 implements class_2596<Object> {
    private final String name;
    private final class_2561 title;
    private final int mode;

    public class_2751(class_266 objective, int mode) {
        this.name = objective.method_1113();
        this.title = objective.title();
        this.mode = mode;
    }

    @Override public void apply(class_3222 receiver) { receiver.sidebar.objective(name, title, mode); }
}

// Stand-in for the game's block (intermediary class_2248): one default state.
package net.minecraft;

public class class_2248 {
    /** Every block state with its network id. */
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    private final class_2680 defaultState = new class_2680(this);
    final String name;

    public class_2248(String name) {
        this.name = name;
        field_10651.add(defaultState);
    }

    public class_2680 method_9564() { return defaultState; }

    @Override public String toString() { return "Block{minecraft:" + name + "}"; }

    /** The block's name. */
    public class_5250 method_9518() { return class_2561.method_43470(name); }
}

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
        class_7923.field_41175.add(class_2960.method_60655("minecraft", name), this);
    }

    /** A block with settings; it is named by the settings' registry key and registered by its mod. */
    public class_2248(class_4970.class_2251 settings) {
        this.name = settings.key.method_29177().toString();
        field_10651.add(defaultState);
    }

    /** Drops the block's items at the position; the stand-in's blocks drop nothing. */
    public static void method_9610(class_2680 state, class_1936 world, class_2338 pos, class_2586 blockEntity) {}

    public class_2680 method_9564() { return defaultState; }

    /** The block's name as players read it ("diamond_block" reads "Diamond Block"). */
    public class_5250 method_9518() {
        StringBuilder out = new StringBuilder();
        for (String word : name.substring(name.indexOf(':') + 1).split("_")) {
            if (!word.isEmpty()) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(out.toString());
    }

    @Override public String toString() { return "Block{" + (name.contains(":") ? "" : "minecraft:") + name + "}"; }
}

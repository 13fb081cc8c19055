// Stand-in for the game's scoreboard objective (intermediary class_266): a name and a title.
package net.minecraft;

public class class_266 {
    private final String name;
    private class_2561 displayName;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName,
                     class_274.class_275 renderType, boolean displayAutoUpdate, class_9020 numberFormat) {
        this.name = name;
        this.displayName = displayName;
    }

    public String method_1113() { return name; }

    /** Changes the title. */
    public void method_1121(class_2561 displayName) { this.displayName = displayName; }

    /** Host: the title. */
    public class_2561 title() { return displayName; }
}

// Stand-in for the game's scoreboard team (intermediary class_268): its name and name-tag visibility.
package net.minecraft;

public class class_268 extends class_270 {
    private final class_269 scoreboard;
    private final String name;
    private class_270.class_272 nameTagVisibility;

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public void method_1149(class_270.class_272 visibility) { this.nameTagVisibility = visibility; }

    private class_270.class_271 collisionRule;

    public void method_1145(class_270.class_271 rule) { this.collisionRule = rule; }
}

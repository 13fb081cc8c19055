// Stand-in for the game's play network handler (intermediary class_3244): sends a player's packets over
// its connection.
package net.minecraft;

public class class_3244 {
    private final class_2535 connection;
    /** The player this handler plays for. */
    public final class_3222 field_14140;

    public class_3244(class_2535 connection, class_3222 player) {
        this.connection = connection;
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) { connection.method_10743(packet); }
}

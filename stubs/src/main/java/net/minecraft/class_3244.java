// Stand-in for the game's server play network handler (intermediary class_3244): a player's
// connection; a packet sent through it is applied to that player's client at once.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    class_3244(class_3222 player) { this.player = player; }

    /** Sends a packet to the player. */
    public void method_14364(class_2596<?> packet) { packet.apply(player); }
}

// Stand-in for the game's custom payload (intermediary class_8710): a packet body with its channel id.
package net.minecraft;

public interface class_8710 {
    /** The payload's type. */
    class_9154<? extends class_8710> method_56479();

    /** A payload type: the channel id both ends register. */
    record class_9154<T extends class_8710>(class_2960 id) {}
}

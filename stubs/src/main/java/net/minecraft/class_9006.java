// Stand-in for the game's score reset packet (intermediary class_9006): drops a holder's score on
// the client, under one objective or (null) under all.
package net.minecraft;

public final class class_9006 implements class_2596<Object> {
    private final String holder;
    private final String objective;

    public class_9006(String holder, String objective) {
        this.holder = holder;
        this.objective = objective;
    }

    @Override public void apply(class_3222 receiver) { receiver.sidebar.resetScore(holder, objective); }
}

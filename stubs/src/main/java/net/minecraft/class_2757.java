// Stand-in for the game's score update packet (intermediary class_2757): sets a holder's score and
// the text shown for it on the client.
package net.minecraft;

import java.util.Optional;

public final class class_2757 implements class_2596<Object> {
    private final String holder;
    private final String objective;
    private final int score;
    private final Optional<class_2561> display;

    public class_2757(String holder, String objective, int score, Optional<class_2561> display,
                      Optional<class_9020> numberFormat) {
        this.holder = holder;
        this.objective = objective;
        this.score = score;
        this.display = display;
    }

    @Override public void apply(class_3222 receiver) {
        receiver.sidebar.score(holder, objective, score, display.map(class_2561::getString).orElse(holder));
    }
}

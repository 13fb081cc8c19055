// Stand-in for the game's score access (intermediary class_9014): one holder's score under one objective.
package net.minecraft;

public final class class_9014 {
    int score;
    class_2561 display;

    class_9014() {}

    /** Sets the score. */
    public void method_55410(int score) { this.score = score; }

    /** Sets the text shown instead of the holder's name. */
    public void method_55411(class_2561 display) { this.display = display; }
}

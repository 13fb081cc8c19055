// Stand-in for the game's fluid (intermediary class_3611).
package net.minecraft;

public abstract class class_3611 {
    /** Adds this fluid's state properties. */
    protected void method_15775(class_2689.class_2690<class_3611, class_3610> builder) {}
}

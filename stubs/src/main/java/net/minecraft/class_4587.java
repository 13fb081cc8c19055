// Stand-in for the game's matrix stack (intermediary class_4587): a stack of translations.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665()); }

    /** Pushes a copy of the top entry. */
    public void method_22903() {
        class_4665 copy = new class_4665();
        copy.method_66521(stack.peek());
        stack.push(copy);
    }

    /** Pops the top entry. */
    public void method_22909() { stack.pop(); }

    /** Translates the top entry. */
    public void method_22904(double x, double y, double z) {
        class_4665 top = stack.peek();
        top.x += x;
        top.y += y;
        top.z += z;
    }

    /** The top entry. */
    public class_4665 method_23760() { return stack.peek(); }

    /** One entry of the stack. */
    public static final class class_4665 {
        private double x;
        private double y;
        private double z;

        /** Makes this entry a copy of another. */
        public void method_66521(class_4665 other) {
            x = other.x;
            y = other.y;
            z = other.z;
        }

        /** Host: the entry's translation. */
        public class_243 translation() { return new class_243(x, y, z); }
    }
}

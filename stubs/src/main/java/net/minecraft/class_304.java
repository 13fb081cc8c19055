// Stand-in for the game's key binding (intermediary class_304): a named key that counts its presses.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private final class_11900 category;
    private int presses;

    public class_304(String translationKey, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** Whether the key was pressed since last asked; each call takes one press. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Host: the key is pressed once. */
    public void press() { presses++; }

    /** Host: the binding's translation key, its key code (GLFW) and its category. */
    public String translationKey() { return translationKey; }
    public int code() { return code; }
    public class_11900 category() { return category; }

    /** A key binding category. */
    public record class_11900(class_2960 id) {
        /** A category with this id. */
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}

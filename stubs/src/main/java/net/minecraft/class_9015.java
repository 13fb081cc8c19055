// Stand-in for the game's score holder (intermediary class_9015): who a score belongs to, by name.
package net.minecraft;

public final class class_9015 {
    final String name;

    private class_9015(String name) { this.name = name; }

    /** A holder that is only a name. */
    public static class_9015 method_55422(String name) { return new class_9015(name); }
}

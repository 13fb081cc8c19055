// Stand-in for the game's sound event (intermediary class_3414).
package net.minecraft;

public final class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) { this.id = id; }

    /** A sound event heard at the default range. */
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id); }

    @Override public String toString() { return id.toString(); }
}

// Stand-in for the game's synced client options (intermediary class_8791).
package net.minecraft;

public record class_8791() {
    public static class_8791 method_53821() { return new class_8791(); }
}

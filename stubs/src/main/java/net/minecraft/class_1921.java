// Stand-in for the game's render layer (intermediary class_1921), named.
package net.minecraft;

public record class_1921(String name) {}

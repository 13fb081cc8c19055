// Stand-in for the game's block model part (intermediary class_10889).
package net.minecraft;

public record class_10889(class_2680 state) {}

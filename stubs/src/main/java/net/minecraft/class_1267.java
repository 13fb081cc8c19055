// Stand-in for the game's difficulty (intermediary class_1267): the one level the project sets.
package net.minecraft;

public enum class_1267 { field_5802 }

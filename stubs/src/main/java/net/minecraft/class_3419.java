// Stand-in for the game's sound category (intermediary class_3419).
package net.minecraft;

public enum class_3419 { field_15248, field_15250 }

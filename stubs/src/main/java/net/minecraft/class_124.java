// Stand-in for the game's text formatting (intermediary class_124).
package net.minecraft;

public enum class_124 { field_1054, field_1067 }

// Stand-in for the game's piston behaviour of a block (intermediary class_3619).
package net.minecraft;

public enum class_3619 { field_15971 }

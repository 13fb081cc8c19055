// Stand-in for the game's relative-position flags (intermediary class_2709); no project line names one.
package net.minecraft;

public enum class_2709 {}

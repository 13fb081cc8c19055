// Stand-in for the game's direction (intermediary class_2350); the project only passes it on.
package net.minecraft;

public enum class_2350 {}

// Stand-in for the game's command registry access (intermediary class_7157); no project line reads it.
package net.minecraft;

public final class class_7157 {}

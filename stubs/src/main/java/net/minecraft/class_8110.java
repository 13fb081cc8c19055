// Stand-in for the game's damage type (intermediary class_8110).
package net.minecraft;

public final class class_8110 {}

// Stand-in for the game's block entity (intermediary class_2586).
package net.minecraft;

public abstract class class_2586 {}

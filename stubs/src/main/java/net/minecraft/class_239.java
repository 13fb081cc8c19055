// Stand-in for the game's hit result (intermediary class_239).
package net.minecraft;

public abstract class class_239 {}

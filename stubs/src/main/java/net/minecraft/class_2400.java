// Stand-in for the game's simple particle type (intermediary class_2400).
package net.minecraft;

public class class_2400 implements class_2394 {}

// Stand-in for the game's camera render state (intermediary class_12075); the stand-in's entity renderers do
// not read it.
package net.minecraft;

public class class_12075 {}

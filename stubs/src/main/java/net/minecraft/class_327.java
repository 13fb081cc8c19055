// Stand-in for the game's text renderer (intermediary class_327); the draw context draws with it.
package net.minecraft;

public class class_327 {}

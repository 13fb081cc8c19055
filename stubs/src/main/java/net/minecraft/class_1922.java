// Stand-in for the game's block view (intermediary class_1922): something blocks can be read from.
package net.minecraft;

public interface class_1922 {}

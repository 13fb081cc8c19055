// Stand-in for the game's particle effect (intermediary class_2394).
package net.minecraft;

public interface class_2394 {}

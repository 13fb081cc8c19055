// Stand-in for the game's registry (intermediary class_2378).
package net.minecraft;

public interface class_2378<T> {}

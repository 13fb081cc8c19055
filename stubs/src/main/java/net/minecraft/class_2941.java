// Stand-in for the game's tracked data handler (intermediary class_2941): the kind of value a tracked data slot holds.
package net.minecraft;

public interface class_2941<T> {}

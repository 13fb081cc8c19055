// Stand-in for the game's world view (intermediary class_4538); the project only passes it on.
package net.minecraft;

public interface class_4538 extends class_1922 {}

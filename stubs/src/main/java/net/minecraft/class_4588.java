// Stand-in for the game's vertex consumer (intermediary class_4588); it takes nothing here.
package net.minecraft;

public class class_4588 {}

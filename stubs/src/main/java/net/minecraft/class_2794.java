// Stand-in for the game's chunk generator (intermediary class_2794); the stand-in generates nothing.
package net.minecraft;

public class class_2794 {}

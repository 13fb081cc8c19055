// Stand-in for the game's entity hit result (intermediary class_3966).
package net.minecraft;

public class class_3966 extends class_239 {}

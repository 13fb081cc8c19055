// Stand-in for the game's player render state (intermediary class_10055).
package net.minecraft;

public class class_10055 extends class_10017 {}

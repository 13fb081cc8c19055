// Stand-in for the game's client play network handler (intermediary class_634): the client's connection.
package net.minecraft;

public class class_634 {}

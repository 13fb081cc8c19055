// Stand-in for the game's player config entry (intermediary class_11560): a player's id and name.
package net.minecraft;

import java.util.UUID;

public record class_11560(UUID id, String name) {}

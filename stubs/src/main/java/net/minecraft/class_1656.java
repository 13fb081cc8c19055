// Stand-in for the game's player abilities (intermediary class_1656): the two flight flags the
// project clears (it turns both off to stop a player flying).
package net.minecraft;

public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}

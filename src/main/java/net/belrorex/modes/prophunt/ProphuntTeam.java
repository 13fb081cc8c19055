/*
 * Two team sides for Prop Hunt players: hunters and props.
 */
package net.belrorex.modes.prophunt;

public enum ProphuntTeam {
    HUNTER,
    PROP
}

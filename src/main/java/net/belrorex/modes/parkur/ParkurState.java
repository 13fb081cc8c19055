package net.belrorex.modes.parkur;

/**
 * Mechanical phase of a {@link ParkurGame}.
 *
 * @see ParkurGame
 */
public enum ParkurState {
    /**
     * Anything relying on ordinal() or compareTo depends on this declaration order.
     */
    GRACE,
    PLAYING,
    ENDED
}

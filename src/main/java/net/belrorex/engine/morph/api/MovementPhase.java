package net.belrorex.engine.morph.api;

/**
 * Where a morphed player's client-side movement stands: moving freely, or
 * still and locked onto its block column.
 */
public enum MovementPhase {
    /** Moving; the disguise follows the player with no offset. */
    FREE,
    /** Standing still; the disguise slides onto the centre of its block column. */
    LOCKED
}

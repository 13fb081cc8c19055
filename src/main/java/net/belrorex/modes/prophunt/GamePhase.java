package net.belrorex.modes.prophunt;

/** Inner phase of an active round. */
public enum GamePhase {
    /** Prop'lar saklanıyor, ebe dokunulmaz. */
    HIDING,
    /** Ebe aktif, arama başladı. */
    HUNTING
}

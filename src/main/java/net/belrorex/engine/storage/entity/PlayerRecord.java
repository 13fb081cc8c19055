package net.belrorex.engine.storage.entity;

import java.time.Instant;
import java.util.UUID;

/** Global player identity record. */
public record PlayerRecord(
        UUID uuid,
        String name,
        Instant firstSeen,
        Instant lastSeen,
        long totalPlaytimeSeconds
) {}

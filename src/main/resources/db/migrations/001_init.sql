CREATE TABLE IF NOT EXISTS players (
    uuid                   UUID PRIMARY KEY,
    name                   TEXT NOT NULL,
    first_seen             TIMESTAMP NOT NULL,
    last_seen              TIMESTAMP NOT NULL,
    total_playtime_seconds BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS belrorex_coins (
    uuid            UUID PRIMARY KEY,
    balance         BIGINT NOT NULL DEFAULT 0,
    lifetime_earned BIGINT NOT NULL DEFAULT 0,
    updated_at      TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS belrorex_transactions (
    id          BIGSERIAL PRIMARY KEY,
    uuid        UUID NOT NULL,
    delta_coins BIGINT NOT NULL,
    delta_xp    BIGINT NOT NULL,
    reason      TEXT NOT NULL,
    mode_id     TEXT,
    match_id    UUID,
    created_at  TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS player_stats (
    uuid    UUID NOT NULL,
    mode_id TEXT NOT NULL,
    kills   INT NOT NULL DEFAULT 0,
    deaths  INT NOT NULL DEFAULT 0,
    wins    INT NOT NULL DEFAULT 0,
    losses  INT NOT NULL DEFAULT 0,
    xp      BIGINT NOT NULL DEFAULT 0,
    elo     INT NOT NULL DEFAULT 1000,
    UNIQUE (uuid, mode_id)
);

CREATE TABLE IF NOT EXISTS match_history (
    match_id    UUID PRIMARY KEY,
    mode_id     TEXT NOT NULL,
    arena_id    TEXT,
    started_at  TIMESTAMP NOT NULL,
    ended_at    TIMESTAMP,
    winner_team TEXT,
    end_reason  TEXT
);

CREATE TABLE IF NOT EXISTS match_participants (
    match_id  UUID NOT NULL,
    uuid      UUID NOT NULL,
    team      TEXT,
    kills     INT NOT NULL DEFAULT 0,
    deaths    INT NOT NULL DEFAULT 0,
    placement INT
);

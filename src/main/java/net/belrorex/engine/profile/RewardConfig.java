package net.belrorex.engine.profile;

/**
 * Per-mode reward tuning loaded from {@code belrorex_rewards.json} in the
 * server directory.
 *
 * <p>Defaults are baked into the field initializers, so if the file is
 * missing the engine still awards the default amounts rather than zero.
 */
public final class RewardConfig {

    /**
     * Public mutable fields with initializers let Gson fill the values; a key missing from the
     * JSON keeps its default.
     */
    public Parkur       parkur       = new Parkur();
    public Prophunt     prophunt     = new Prophunt();
    public LavaRising   lavarising   = new LavaRising();
    public MorphHunt    morphhunt    = new MorphHunt();

    public static final class Parkur {
        /**
         * Every value is an amount of coins or XP granted per award, and the JSON keys must match
         * these field names exactly.
         */
        public long firstPlaceCoins  = 100;
        public long firstPlaceXp     = 200;
        public long secondPlaceCoins = 60;
        public long secondPlaceXp    = 120;
        public long thirdPlaceCoins  = 40;
        public long thirdPlaceXp     = 80;
        /** Bonus for any player who hits the finish line. */
        public long finishBonusCoins = 20;
        public long finishBonusXp    = 40;
    }

    public static final class Prophunt {
        public long winningTeamCoins    = 80;
        public long winningTeamXp       = 150;
        /**
         * Per-elimination values are a per-event unit amount.
         */
        public long perEliminationCoins = 10;
        public long perEliminationXp    = 20;
        public long survivalBonusCoins  = 30;
        public long survivalBonusXp     = 60;
    }

    public static final class LavaRising {
        public long winnerCoins       = 100;
        public long winnerXp          = 200;
        public long secondPlaceCoins  = 60;
        public long secondPlaceXp     = 120;
        public long thirdPlaceCoins   = 40;
        public long thirdPlaceXp      = 80;
        public long perKillCoins      = 15;
        public long perKillXp         = 30;
    }

    public static final class MorphHunt {
        public long winnerCoins       = 300;
        public long winnerXp          = 600;
        public long eliminatedCoins   = 50;
        public long eliminatedXp      = 100;
        public long perKillCoins      = 50;
        public long perKillXp         = 100;
    }
}

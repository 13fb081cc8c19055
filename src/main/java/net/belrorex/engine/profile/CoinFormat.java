package net.belrorex.engine.profile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Coin formatting: <strong>nokta</strong> binlik ayraç, ondalık yok
 * (Locale.GERMAN sembolleri). 1000000L → "1.000.000".
 */
public final class CoinFormat {

    private static final DecimalFormat FORMAT;
    static {
        // German symbols give '.' as the grouping separator. The pattern has no fraction digits,
        // so -1234567 formats as "-1.234.567".
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.GERMAN);
        FORMAT = new DecimalFormat("#,##0", sym);
    }

    private CoinFormat() {}

    /** Sayı formatla. Negatif olabilir; ayraç korunur. */
    public static String format(long n) { return FORMAT.format(n); }
}

package net.belrorex.engine.ui.scoreboard;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for emitting brand-logo glyphs into scoreboard lines.
 *
 * <p>The glyphs come from a custom font (id {@code belrorex_platform:brand});
 * codepoint U+E000 is the icon and U+E001 the wordmark.
 */
public final class BrandFont {

    /**
     * Shared by both glyphs below; it must match the font id named in the class comment.
     */
    private static final class_2960 BRAND_FONT_ID = class_2960.method_60655("belrorex_platform", "brand");

    /** Single-codepoint glyph for the brand icon. */
    private static final String ICON_CHAR = "\uE000";

    /** Single-codepoint glyph for the wordmark. */
    private static final String TEXT_LOGO_CHAR = "\uE001";

    /**
     * One style value is reused for the icon and the wordmark.
     */
    private static final class_11719.class_11721 BRAND_FONT =
            new class_11719.class_11721(BRAND_FONT_ID);

    private BrandFont() { }

    /**
     * Returns a single indented scoreboard line containing the brand icon
     * followed by the wordmark, both rendered with the brand font.
     */
    @NotNull
    public static class_2561 logoLine() {
        // Four leading spaces indent the line. Only the two glyphs take the brand font; the space
        // between them uses the default style.
        return class_2561.method_43470("    ")
                .method_10852(class_2561.method_43470(ICON_CHAR)
                        .method_27694(s -> s.method_27704(BRAND_FONT)))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(class_2561.method_43470(TEXT_LOGO_CHAR)
                        .method_27694(s -> s.method_27704(BRAND_FONT)));
    }
}

/*
 * Runs after class_425's method_25394 has drawn and covers the whole screen in opaque black. On
 * top it draws a splash: a 96x96 icon and a 256x72 text logo side by side, centred together as one
 * block, with a white loading line centred below. Every position is worked out again each frame
 * from the sizes read from client.method_22683().
 */
package net.belrorex.prophunt.mixin;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_425.class)
public class SplashOverlayMixin {

    private static final class_2960 ICON_TEXTURE =
            class_2960.method_60655("belrorex_prophunt", "textures/gui/icon.png");
    private static final class_2960 TEXT_LOGO_TEXTURE =
            class_2960.method_60655("belrorex_prophunt", "textures/gui/text_logo.png");

    private static final int ICON_WIDTH = 96;
    private static final int ICON_HEIGHT = 96;
    private static final int TEXT_LOGO_WIDTH = 256;
    private static final int TEXT_LOGO_HEIGHT = 72;
    private static final int GAP = 16;

    /**
     * Because it is injected at TAIL, this drawing comes after the original method's output, and
     * the black fill hides that output.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void belrorexPropHunt$drawCustomSplash(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        class_310 client = class_310.method_1551();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Arka plan: düz siyah
        context.method_25294(0, 0, screenWidth, screenHeight, 0xFF000000);

        // İkon + text_logo bileşik olarak ekran merkezine yerleştirilir
        int totalWidth = ICON_WIDTH + GAP + TEXT_LOGO_WIDTH;
        // Example: totalWidth = 96 + 16 + 256 = 368, so on a 480-wide screen startX = (480 - 368)
        // / 2 = 56. On screens narrower than 368, startX goes negative and the block is cut off on
        // both sides.
        int startX = (screenWidth - totalWidth) / 2;

        // İkonu (96x96) düz ölçekte çizer
        int iconY = (screenHeight - ICON_HEIGHT) / 2;
        // The region size and the texture size are both the full image size, so the whole image is
        // drawn at 1:1 from UV 0,0.
        context.method_25290(
                class_10799.field_56883,
                ICON_TEXTURE,
                startX, iconY,
                0.0F, 0.0F,
                ICON_WIDTH, ICON_HEIGHT,
                ICON_WIDTH, ICON_HEIGHT
        );

        // Text_logo'yu (256x72) düz ölçekte çizer, ikonun yanında dikey ortalı
        int textLogoX = startX + ICON_WIDTH + GAP;
        // 12 = (96 - 72) / 2, which centres the 72-tall logo against the 96-tall icon.
        int textLogoY = iconY + 12;
        context.method_25290(
                class_10799.field_56883,
                TEXT_LOGO_TEXTURE,
                textLogoX, textLogoY,
                0.0F, 0.0F,
                TEXT_LOGO_WIDTH, TEXT_LOGO_HEIGHT,
                TEXT_LOGO_WIDTH, TEXT_LOGO_HEIGHT
        );

        // Altına "Belrorex PropHunt Yükleniyor..." metni
        class_327 textRenderer = client.field_1772;
        class_2561 loadingText = class_2561.method_43470("Belrorex PropHunt Yükleniyor...");
        // The text sits 28 pixels below the icon's bottom edge. On a 270-tall screen, iconY = (270
        // - 96) / 2 = 87, so the text goes at 87 + 96 + 28 = 211.
        int loadingTextY = iconY + ICON_HEIGHT + 28;
        // The text is centred on screenWidth / 2 rather than on startX, and apart from integer
        // rounding that is the middle of the icon-and-logo block.
        context.method_27534(
                textRenderer,
                loadingText,
                screenWidth / 2,
                loadingTextY,
                0xFFFFFFFF
        );
    }
}

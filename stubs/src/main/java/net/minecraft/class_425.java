// Stand-in for the game's loading (splash) overlay (intermediary class_425): a background and a progress bar.
package net.minecraft;

public class class_425 {
    /** Draws the overlay. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_1041 window = class_310.method_1551().method_22683();
        int width = window.method_4486();
        int height = window.method_4502();
        context.method_25294(0, 0, width, height, 0xFFEF323D);
        context.method_25294(width / 4, height * 3 / 4, width * 3 / 4, height * 3 / 4 + 10, 0xFFFFFFFF);
    }
}

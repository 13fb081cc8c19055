package net.belrorex.engine.npc.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_8113;
import net.belrorex.engine.npc.TextDisplayDuck;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Duck pattern'ını TextDisplayEntity'ye uygular — {@link TextDisplayDuck}.
 * Özel setter'lar {@code @Shadow} ile erişilip duck arayüzü üzerinden açılır.
 */
@Mixin(class_8113.class_8123.class)
public abstract class TextDisplayDuckMixin implements TextDisplayDuck {

    /**
     * Shadow stub — gerçek {@code TextDisplayEntity.setText(Text)} metoduna
     * bağlanır. Gövde yalnız derleyici için gereklidir.
     */
    @Shadow
    private void method_48911(class_2561 text) {
        // Mixin binds this to the target method when applied, so the throw is reached only if the
        // shadow failed to bind. Shadow names must match the target's names exactly.
        throw new AssertionError("Shadow stub for TextDisplayEntity.setText was called");
    }

    @Shadow
    private void method_48910(int background) {
        throw new AssertionError("Shadow stub for TextDisplayEntity.setBackground was called");
    }

    @Shadow
    private void method_48909(byte opacity) {
        throw new AssertionError("Shadow stub for TextDisplayEntity.setTextOpacity was called");
    }

    /**
     * These public methods let code outside the mixin reach the private setters by casting the
     * entity to TextDisplayDuck.
     */
    @Override
    public void belrorex$setText(class_2561 text) {
        this.method_48911(text);
    }

    @Override
    public void belrorex$setBackground(int argb) {
        // The packed ARGB int is passed through unchanged.
        this.method_48910(argb);
    }

    @Override
    public void belrorex$setTextOpacity(byte opacity) {
        this.method_48909(opacity);
    }
}

/*
 * While theming is active, ForgeSlider's widget rendering is replaced by a themed track panel, an
 * 8-pixel handle panel placed along it, and the optional label text.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.widget.ForgeSlider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ForgeSlider.class, remap = false)
public abstract class ForgeSliderMixin extends AbstractSliderButton {
    /**
     * Shadowed so the label is drawn only when the slider's own flag asks for it.
     */
    @Shadow(remap = false) private boolean drawString;

    /**
     * Needed only because the mixin extends AbstractSliderButton; it just forwards to that
     * constructor.
     */
    protected ForgeSliderMixin(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message, value);
    }

    @Inject(method = {"renderWidget", "m_87963_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void telvevik$slider(GuiGraphics g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!ThemeManager.rendering()) return;
        ThemeRenderer.panel(g, m_252754_(), m_252907_(), f_93618_, f_93619_, m_198029_(), !f_93623_);
        // The handle offset is f_93577_ times (f_93618_ - 8): with 0.5 and a width of 200 it sits
        // at +96, and with 1 at +192, flush with the right edge.
        ThemeRenderer.panel(g, m_252754_() + (int)(f_93577_ * (f_93618_ - 8)), m_252907_(), 8, f_93619_, true, !f_93623_);
        // The label is drawn at offset 2, white when f_93623_ is set and grey otherwise.
        if (drawString) m_280372_(g, Minecraft.m_91087_().f_91062_, 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
        // Cancelling at HEAD keeps the stock slider from being drawn as well.
        ci.cancel();
    }
}

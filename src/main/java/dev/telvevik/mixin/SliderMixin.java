package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSliderButton.class)
public abstract class SliderMixin extends AbstractWidget {
    /**
     * Shadowed so the handle position below can read f_93577_ from this class.
     */
    @Shadow protected double f_93577_;

    protected SliderMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void telvevik$slider(GuiGraphics g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!ThemeManager.rendering()) return;
        ThemeRenderer.panel(g, m_252754_(), m_252907_(), f_93618_, f_93619_, m_198029_(), !f_93623_);
        // The handle is always drawn highlighted. A f_93577_ of 1 puts its 8-pixel width flush
        // with the right edge, at f_93618_ - 8.
        ThemeRenderer.panel(g, m_252754_() + (int)(f_93577_ * (f_93618_ - 8)), m_252907_(), 8, f_93619_, true, !f_93623_);
        m_280372_(g, Minecraft.m_91087_().f_91062_, 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
        // Cancelled at HEAD, so the stock renderWidget body never runs while theming is active.
        ci.cancel();
    }
}

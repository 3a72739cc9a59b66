package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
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
     * Shadowed so the handle position below can read value from this class.
     */
    @Shadow protected double value;

    protected SliderMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "extractWidgetRenderState", at = @At("HEAD"), cancellable = true)
    private void telvevik$slider(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!ThemeManager.rendering()) return;
        ThemeRenderer.panel(g, getX(), getY(), width, height, isHoveredOrFocused(), !active);
        // The handle is always drawn highlighted. A value of 1 puts its 8-pixel width flush
        // with the right edge, at width - 8.
        ThemeRenderer.panel(g, getX() + (int)(value * (width - 8)), getY(), 8, height, true, !active);
        extractScrollingStringOverContents(g, Minecraft.getInstance().font, 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        // Cancelled at HEAD, so the stock widget body never runs while theming is active.
        ci.cancel();
    }
}

/*
 * While theming is active and ThemeRenderer accepts the button, ExtendedButton's widget rendering
 * is replaced by a themed background plus the button's text.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.widget.ExtendedButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExtendedButton.class, remap = false)
public abstract class ForgeButtonMixin {
    @Inject(method = {"renderWidget", "m_87963_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void telvevik$button(GuiGraphics g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ExtendedButton button = (ExtendedButton)(Object)this;
        // Returning without cancelling lets the stock rendering run unchanged.
        if (!ThemeManager.rendering() || !ThemeRenderer.canThemeButton(button)) return;
        ThemeRenderer.button(g, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_(), button.m_198029_(), !button.f_93623_);
        // Text is white when f_93623_ is set, otherwise grey 0xFFA0A0A0.
        button.m_280139_(g, Minecraft.m_91087_().f_91062_, button.f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
        // Cancelling after drawing keeps the stock body from drawing over the themed button.
        ci.cancel();
    }
}

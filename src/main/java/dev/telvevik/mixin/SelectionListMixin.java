package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.Palette;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Themes selection list backgrounds, edge borders, scrollbars and selected rows.
 */
@Mixin(AbstractSelectionList.class)
public abstract class SelectionListMixin {
    @Shadow protected int f_93393_;
    @Shadow protected int f_93392_;
    @Shadow protected int f_93390_;
    @Shadow protected int f_93391_;
    @Shadow private boolean f_93401_;
    @Shadow private boolean f_93402_;

    @WrapMethod(method = "render")
    private void telvevik$list(GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
            Operation<Void> operation) {
        // Both flags are copied and then restored in finally. Clearing them applies only to this
        // one wrapped render, even if it throws.
        boolean ownSurface = f_93401_;
        boolean ownEnds = f_93402_;
        try {
            if (ThemeManager.rendering()) {
                if (ownSurface)
                    graphics.m_280509_(f_93393_, f_93390_, f_93392_, f_93391_,
                            ThemeRenderer.alpha(ThemeManager.current().palette().surface(), 190));
                if (ownEnds) {
                    int color = ThemeRenderer.opaque(ThemeManager.current().palette().border());
                    // One-pixel lines sit just outside the filled area, one above f_93390_ and one
                    // at f_93391_.
                    graphics.m_280509_(f_93393_, f_93390_ - 1, f_93392_, f_93390_, color);
                    graphics.m_280509_(f_93393_, f_93391_, f_93392_, f_93391_ + 1, color);
                }
                f_93401_ = false;
                f_93402_ = false;
            }
            operation.call(graphics, mouseX, mouseY, partialTick);
        } finally {
            f_93401_ = ownSurface;
            f_93402_ = ownEnds;
        }
    }

    /**
     * Applies to every fill(IIIII) colour in render. Black maps to the surface colour, 0xFF808080
     * to accent mixed 30% toward surface, and any other colour to accent.
     */
    @ModifyArg(method = "render", index = 4,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    private int telvevik$scrollbar(int color) {
        if (!ThemeManager.rendering()) return color;
        Palette palette = ThemeManager.current().palette();
        return ThemeRenderer.opaque(color == 0xFF000000 ? palette.surface()
                : color == 0xFF808080 ? ThemeRenderer.mix(palette.accent(), palette.surface(), 0.30F)
                : palette.accent());
    }

    @Inject(method = "renderSelection", at = @At("HEAD"), cancellable = true)
    private void telvevik$selection(GuiGraphics graphics, int entryTop, int entryWidth, int entryHeight,
            int outerColor, int innerColor, CallbackInfo callbackInfo) {
        if (!ThemeManager.rendering()) return;
        @SuppressWarnings("DataFlowIssue") AbstractSelectionList<?> list = (AbstractSelectionList<?>) (Object) this;
        // Centres the entry inside the list span, e.g. a span of 10..230 with width 200 gives left
        // 20.
        int left = f_93393_ + (f_93392_ - f_93393_ - entryWidth) / 2;
        // The panel extends 2 pixels above and below the entry.
        ThemeRenderer.panel(graphics, left, entryTop - 2, entryWidth, entryHeight + 4, list.m_93696_(), false);
        callbackInfo.cancel();
    }
}

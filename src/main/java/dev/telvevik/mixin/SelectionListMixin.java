/*
 * Mixin into the vanilla selection list that, while theme rendering is on, paints its own surface
 * fill and border lines and then runs the original render with the vanilla background and end
 * flags cleared. Inside that render, fill colours are swapped for palette colours, and the
 * selected-row highlight is replaced by a themed panel. All three hooks share the shadowed bounds
 * x0..x1 and y0..y1.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.Palette;

import net.minecraft.client.gui.GuiGraphicsExtractor;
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
    @Shadow protected int x0;
    @Shadow protected int x1;
    @Shadow protected int y0;
    @Shadow protected int y1;
    @Shadow private boolean renderBackground;
    @Shadow private boolean renderTopAndBottom;

    @WrapMethod(method = "extractRenderState")
    private void telvevik$list(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
            Operation<Void> operation) {
        // The flags are captured before any change so the finally block can restore them even if
        // the wrapped render throws; without that, one failed frame would leave the list without
        // its vanilla background.
        boolean ownSurface = renderBackground;
        boolean ownEnds = renderTopAndBottom;
        try {
            if (ThemeManager.rendering()) {
                if (ownSurface)
                    graphics.fill(x0, y0, x1, y1,
                            ThemeRenderer.alpha(ThemeManager.current().palette().surface(), 190));
                if (ownEnds) {
                    int color = ThemeRenderer.opaque(ThemeManager.current().palette().border());
                    // One-pixel lines sit just outside the filled area, one above y0 and one
                    // at y1.
                    graphics.fill(x0, y0 - 1, x1, y0, color);
                    graphics.fill(x0, y1, x1, y1 + 1, color);
                }
                // Clearing the flags stops the original render from drawing its own background and
                // ends over the themed ones.
                renderBackground = false;
                renderTopAndBottom = false;
            }
            operation.call(graphics, mouseX, mouseY, partialTick);
        } finally {
            renderBackground = ownSurface;
            renderTopAndBottom = ownEnds;
        }
    }

    /**
     * Index 4 is the colour, the fifth argument of fill, so every such fill in the method is
     * recoloured.
     */
    @ModifyArg(method = "extractRenderState", index = 4,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private int telvevik$scrollbar(int color) {
        if (!ThemeManager.rendering()) return color;
        Palette palette = ThemeManager.current().palette();
        // Opaque black becomes the surface colour, 0xFF808080 becomes a 0.30 mix of accent and
        // surface, and any other fill colour becomes the accent.
        return ThemeRenderer.opaque(color == 0xFF000000 ? palette.surface()
                : color == 0xFF808080 ? ThemeRenderer.mix(palette.accent(), palette.surface(), 0.30F)
                : palette.accent());
    }

    @Inject(method = "renderSelection", at = @At("HEAD"), cancellable = true)
    private void telvevik$selection(GuiGraphicsExtractor graphics, int entryTop, int entryWidth, int entryHeight,
            int outerColor, int innerColor, CallbackInfo callbackInfo) {
        if (!ThemeManager.rendering()) return;
        @SuppressWarnings("DataFlowIssue") AbstractSelectionList<?> list = (AbstractSelectionList<?>) (Object) this;
        // This centres the row, so with x0 = 0, x1 = 220 and entryWidth = 200, left is 10.
        int left = x0 + (x1 - x0 - entryWidth) / 2;
        // The panel reaches 2 pixels above and below the entry, which makes it entryHeight + 4
        // tall.
        ThemeRenderer.panel(graphics, left, entryTop - 2, entryWidth, entryHeight + 4, list.isFocused(), false);
        // Cancelling skips the vanilla outer and inner colour fills, which still run when theming
        // is off because of the early return.
        callbackInfo.cancel();
    }
}

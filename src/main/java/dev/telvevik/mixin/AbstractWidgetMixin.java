/*
 * Routes every widget's drawing, hit testing, hover state, text padding and click sound through
 * the theme and studio code. Drawing is wrapped: StudioRuntime may defer it. Otherwise the body
 * runs inside a pushed pose and a ThemeAnimation scope. The hover injection inside that draw may
 * translate the pose for the press offset, and the wrapper's pop undoes it. Shadowed fields are
 * exposed to studio code through StudioWidgetAccess.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.client.studio.StudioSounds;
import dev.telvevik.client.studio.StudioWidgetAccess;
import dev.telvevik.theme.ButtonGeometry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.WidgetTooltipHolder;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractWidget.class)
public abstract class AbstractWidgetMixin implements StudioWidgetAccess {
    @Shadow @Final private WidgetTooltipHolder tooltip;
    @Shadow protected float alpha;
    @Shadow protected boolean isHovered;

    @Override public float studioAlpha() { return alpha; }
    @Override public void studioHovered(boolean hovered) { isHovered = hovered; }
    @Override public void studioTooltip(GuiGraphicsExtractor g, int x, int y) {
        AbstractWidget w = (AbstractWidget) (Object) this;
        // Passes the widget's current hover, focus and rectangle so the tooltip holder can decide
        // whether to show on the next render pass.
        tooltip.refreshTooltipForNextRenderPass(g, x, y, w.isHovered(), w.isFocused(), w.getRectangle());
    }

    @WrapMethod(method = "extractRenderState")
    private void telvevik$draw(GuiGraphicsExtractor g, int x, int y, float tick,
                                 Operation<Void> original) {
        AbstractWidget w = (AbstractWidget) (Object) this;
        // The deferred runnable calls extractRenderState again, so a later deferred draw passes
        // through this wrapper once more.
        if (StudioRuntime.defer(w, () -> w.extractRenderState(g, x, y, tick))) return;
        ThemeRenderer.beginButtonSurface(w);
        // enter returns the previously active widget, which leave restores, so nested widget draws
        // put the outer widget back.
        AbstractWidget previous = ThemeAnimation.enter(w);
        g.pose().pushMatrix();
        // The finally block keeps the pose stack balanced and the animation and surface scopes
        // closed even if drawing throws.
        try {
            // StudioRuntime supplies the mouse coordinates passed to the original draw, which may
            // differ from x and y.
            StudioRuntime.draw(w, g, x, y, tick,
                    (mx, my) -> original.call(g, mx, my, tick));
        } finally {
            g.pose().popMatrix();
            ThemeAnimation.leave(previous);
            ThemeRenderer.endButtonSurface(w);
        }
    }

    /** Plays the press animation after a successful click. */
    @Inject(method = "mouseClicked", at = @At("RETURN"))
    private void telvevik$press(MouseButtonEvent event, boolean doubleClick,
                                  CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue() && ThemeManager.current().enabled()) {
            ThemeAnimation.press((AbstractWidget) (Object) this);
        }
    }

    /** Hit testing for edited and shaped widgets. */
    @Inject(method = "isMouseOver", at = @At("HEAD"), cancellable = true)
    private void telvevik$hit(double x, double y, CallbackInfoReturnable<Boolean> cir) {
        // Protected screens keep vanilla hit testing.
        if (ScreenBackdrops.protectedScreen()) return;
        AbstractWidget w = (AbstractWidget) (Object) this;
        // null means studio has no edit for this widget; otherwise its answer decides, still
        // requiring the widget to be active and visible.
        Boolean edited = StudioRuntime.contains(w, x, y);
        if (edited != null) { cir.setReturnValue(w.active && w.visible && edited); return; }
        // Shaped buttons test against their shape, so points inside the rectangle but outside the
        // shape miss.
        if (ThemeRenderer.hasShapedButton(w)) {
            cir.setReturnValue(w.active && w.visible && ThemeRenderer.contains(w, x, y));
        }
    }

    /**
     * Runs just before the widget body is drawn, so the hover correction and press offset apply to
     * that draw. The translate is undone by the popMatrix in telvevik$draw.
     */
    @Inject(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/AbstractWidget;extractWidgetRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void telvevik$hover(GuiGraphicsExtractor g, int x, int y, float tick, CallbackInfo ci) {
        AbstractWidget w = (AbstractWidget) (Object) this;
        if (ThemeManager.rendering() && ThemeRenderer.hasShapedButton(w)) {
            // Only count hover inside the button's shape.
            isHovered = isHovered && ThemeRenderer.contains(w, x, y);
        }
        if (ThemeManager.rendering()) {
            // Selected tabs stay highlighted.
            boolean selected = w instanceof TabButton tab && tab.isSelected();
            // Drives the highlight animation on while the widget is active and hovered, focused or
            // a selected tab.
            ThemeAnimation.update(w, w.active && (isHovered || w.isFocused() || selected));
            if (ThemeRenderer.hasShapedButton(w)) {
                // Only shaped buttons shift by the press offset.
                g.pose().translate(0.0F, ThemeAnimation.pressOffset(w));
            }
        }
    }

    /** Keep the given padding, but at least the shape's text inset. */
    @ModifyVariable(method = "extractScrollingStringOverContents", at = @At("HEAD"),
            argsOnly = true, ordinal = 0)
    private int telvevik$padding(int padding) {
        AbstractWidget w = (AbstractWidget) (Object) this;
        // Zero-size widgets skip the geometry lookup; otherwise a padding of 2 with a text inset
        // of 6 becomes 6.
        return ThemeManager.rendering() && ThemeRenderer.hasShapedButton(w)
                && w.getWidth() > 0 && w.getHeight() > 0
                ? Math.max(padding, ButtonGeometry.get(ThemeManager.current().buttonShape(),
                    w.getWidth(), w.getHeight()).textInset()) : padding;
    }

    @Inject(method = "playDownSound", at = @At("HEAD"), cancellable = true)
    private void telvevik$sound(SoundManager sounds, CallbackInfo ci) {
        // Cancelling suppresses the vanilla click whenever StudioSounds played its own sound or
        // muted it.
        if (StudioSounds.replace(sounds, (AbstractWidget) (Object) this)) ci.cancel();
    }
}

/*
 * Hooks the button class of an external GUI library, which is named only by string, and
 * `require=0` lets each hook be skipped if its target is not found. When the label is set from a
 * translation key, `setI18nLabel` records an edit key and the key's last segment. On the pause
 * screen with the theme enabled, `draw` hands painting to `ReplayStudioButton` and keeps a weak
 * reference to the widget it returns. The click-sound and hit-test hooks use that widget, so they
 * act only after `setI18nLabel` and then `draw` have run for this button.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.telvevik.client.ReplayRecordingButton;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.studio.ReplayStudioButton;
import dev.telvevik.client.studio.StudioSounds;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.replaymod.lib.de.johni0702.minecraft.gui.element.AbstractGuiButton", remap = false)
public abstract class ReplayRecordingButtonMixin implements ReplayRecordingButton.EditedInput {
    @Shadow public abstract String getLabel();
    /**
     * Null unless `ReplayRecordingButton.editKey` accepted the label key; while null, the draw
     * hook leaves the button alone.
     */
    @Unique private String telvevik$recordingKey;
    @Unique private String telvevik$recordingAction;
    /**
     * Weak, so this button does not keep the widget reachable; the click and hit hooks must handle
     * `get()` returning null.
     */
    @Unique private WeakReference<ReplayStudioButton> telvevik$widget;

    @Inject(method = "setI18nLabel", at=@At("HEAD"), require=0)
    private void telvevik$identify(String key, Object[] args, CallbackInfoReturnable<Object> cir) {
        telvevik$recordingKey=ReplayRecordingButton.editKey(key);
        // The action is the text after the last dot, so a key such as "a.b.pause" gives "pause"; a
        // key with no dot gives the whole key, since `lastIndexOf` returns -1.
        telvevik$recordingAction=telvevik$recordingKey==null?null:key.substring(key.lastIndexOf('.')+1);
    }

    @Inject(method = "draw", cancellable = true, require=0,
         at=@At(value="INVOKE", shift=At.Shift.AFTER,
            target="Lcom/replaymod/lib/de/johni0702/minecraft/gui/element/AbstractGuiClickable;draw(Lcom/replaymod/lib/de/johni0702/minecraft/gui/GuiRenderer;Lcom/replaymod/lib/de/johni0702/minecraft/gui/utils/lwjgl/ReadableDimension;Lcom/replaymod/lib/de/johni0702/minecraft/gui/RenderInfo;)V"))
    private void telvevik$draw(@Coerce Object renderer, @Coerce Object size, @Coerce Object info, CallbackInfo ci) {
        // Runs after the base clickable's draw, so only the button's own painting is replaced, and
        // only on the pause screen while the theme is enabled.
        if (telvevik$recordingKey==null||!ThemeManager.current().enabled()
            ||!(Minecraft.getInstance().gui.screen() instanceof PauseScreen)) return;
        var draw=ReplayRecordingButton.read(this,renderer,size,info);
        // `read` may fail to decode the library's arguments, and a zero-sized or non-vanilla
        // render target leaves the original drawing in place.
        if (draw==null||!(draw.graphics() instanceof GuiGraphicsExtractor)||draw.width()<=0|| draw.height()<=0) return;
        var active=Minecraft.getInstance().gui.screen();
        var widget=ReplayStudioButton.observe(active,telvevik$recordingKey,telvevik$recordingAction,getLabel(),draw);
        telvevik$widget=new WeakReference<>(widget);
        // Cancelling here skips the rest of the original draw, so the library's own button face
        // and label are not painted over the themed widget.
        ci.cancel();
    }

    @WrapOperation(method = "onClick", require=0, at=@At(value="INVOKE",target="Lcom/replaymod/lib/de/johni0702/minecraft/gui/element/AbstractGuiButton;playClickSound(Lnet/minecraft/client/Minecraft;)V"))
    private void telvevik$clickSound(Minecraft minecraft, Operation<Void> original) {
        var widget=telvevik$widget==null?null:telvevik$widget.get();
        // The press animation runs, and if `StudioSounds.replace` reports it played a sound, the
        // library's click sound is skipped; otherwise the original sound plays.
        if (widget!=null&&ThemeManager.current().enabled()&&minecraft.gui.screen() instanceof PauseScreen) {
            ThemeAnimation.press(widget);
            if (StudioSounds.replace(minecraft.getSoundManager(),widget)) return;
        }
        original.call(minecraft);
    }

    @Override public Boolean telvevik$editedHit(Object point) {
        var widget=telvevik$widget==null?null:telvevik$widget.get();
        // Null means "no opinion", which makes the hover hook fall back to the library's own
        // bounds test.
        return widget==null?null:ReplayStudioButton.editedHit(Minecraft.getInstance().gui.screen(),widget,point);
    }
}

/*
 * Draws the world-generation panel and a themed progress bar, easing the shown fraction over time
 * for each owner object. world reads the current theme and optionally draws a card frame. It then
 * calls smooth for the owner and passes that value to bar. bar draws a bordered track and picks a
 * segmented, rainbow-striped or gradient fill from the loading style and preset. Smoothing state
 * lives in a weak map keyed by the owner, so an entry is dropped once its owner is no longer
 * reachable.
 */
package dev.telvevik.client;

import dev.telvevik.theme.LoadingStyle;
import dev.telvevik.theme.Motion;
import dev.telvevik.theme.Numbers;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class LoadingRenderer {
    /**
     * Weak keys mean callers never have to remove their entry; each owner object keeps its own
     * eased value.
     */
    private static final WeakHashMap<Object, Progress> PROGRESS = new WeakHashMap<>();

    private LoadingRenderer() {
    }

    /**
     * The target is clamped to 0..1 first. A drop, or any target when motion is off, is applied at
     * once; a rise is eased by Motion.approach using the milliseconds since this owner's last call
     * and the theme's animation length based on 320. The timestamp is updated on every call, so
     * the first call measures from when the Progress was created.
     */
    public static float smooth(Object owner, float target) {
        Progress state = PROGRESS.computeIfAbsent(owner, ignored -> new Progress());
        long now = System.nanoTime();
        target = Numbers.clamp(target, 0f, 1f);
        if (!ThemeManager.current().motionEnabled() || target < state.value) {
            state.value = target;
        } else {
            state.value = Motion.approach(state.value, target, (now - state.time) / 1_000_000.0,
                    ThemeManager.current().animationMillis(320));
        }
        state.time = now;
        return state.value;
    }

    public static void world(GuiGraphicsExtractor g, Object owner, int centerX, int centerY, int percent) {
        ThemeSettings settings = ThemeManager.current();
        Palette palette = settings.palette();
        // The bar is at most 240 wide and otherwise leaves 22 pixels on each side: a GUI 200 wide
        // gives a bar of 156.
        int width = Math.min(240, g.guiWidth() - 44);
        if (settings.loadingStyle() == LoadingStyle.CARD) {
            // The card reaches 8 pixels past each end of the bar and spans from 31 above to 47
            // below the centre, the same 78 pixel height the outline uses.
            g.fill(centerX - width / 2 - 8, centerY - 31, centerX + width / 2 + 8, centerY + 47,
                    ThemeRenderer.alpha(palette.surface(), 235));
            g.outline(centerX - width / 2 - 8, centerY - 31, width + 16, 78, ThemeRenderer.opaque(palette.border()));
            ThemeRenderer.ornamentalFrame(g, centerX - width / 2 - 5, centerY - 28, width + 10, 72,
                    ThemeRenderer.alpha(palette.accent(), 180));
        }
        Font font = Minecraft.getInstance().font;
        g.centeredText(font, "Generating world", centerX, centerY - 23, ThemeRenderer.textArgb(palette.text()));
        // Percent becomes a fraction before smoothing, so 45 becomes 0.45; the bar is always drawn
        // fully opaque here.
        bar(g, centerX - width / 2, centerY + 4, width, 12, smooth(owner, percent / 100f), 255);
        g.centeredText(font, percent < 100 ? "Preparing terrain and lighting" : "Ready", centerX, centerY + 28,
                ThemeRenderer.textArgb(ThemeRenderer.mix(palette.text(), palette.surface(), .35f)));
    }

    public static void bar(GuiGraphicsExtractor g, int x, int y, int width, int height, float progress, int opacity) {
        ThemeSettings settings = ThemeManager.current();
        Palette palette = settings.palette();
        g.fill(x, y, x + width, y + height, ThemeRenderer.alpha(palette.border(), opacity));
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, ThemeRenderer.alpha(palette.backgroundBottom(), opacity));
        // The fill runs inside a 2 pixel inset at each end, so a 240 wide bar at 0.5 fills
        // round(236 * 0.5) = 118 pixels. A zero fill draws only the track.
        int fill = Math.round((width - 4) * Numbers.clamp(progress, 0f, 1f));
        if (fill <= 0) {
            return;
        }
        if (settings.loadingStyle() == LoadingStyle.SEGMENTED) {
            // Blocks are 8 pixels wide every 10 pixels, and the last one is cut at the fill: a
            // fill of 25 gives blocks 0-8, 10-18 and 20-25. Rainbow hues come from the position
            // over the full width, so existing blocks keep their colour as the bar grows.
            for (int px = 0; px < fill; px += 10) {
                g.fill(x + 2 + px, y + 2, x + 2 + Math.min(fill, px + 8), y + height - 2,
                        ThemeRenderer.alpha(settings.preset() == ThemePreset.RAINBOW
                                ? ThemeRenderer.rainbowColor(px / (float) width) : palette.accent(), opacity));
            }
        } else if (settings.preset() == ThemePreset.RAINBOW) {
            // Rainbow without segments uses 4 pixel strips with no gap, each coloured by its start
            // position over the full bar width.
            for (int px = 0; px < fill; px += 4) {
                g.fill(x + 2 + px, y + 2, x + 2 + Math.min(fill, px + 4), y + height - 2,
                        ThemeRenderer.alpha(ThemeRenderer.rainbowColor(px / (float) width), opacity));
            }
        } else {
            // The plain fill is a gradient between the accent mixed with the text colour at 0.15
            // and the plain accent.
            g.fillGradient(x + 2, y + 2, x + 2 + fill, y + height - 2,
                    ThemeRenderer.alpha(ThemeRenderer.mix(palette.accent(), palette.text(), .15f), opacity),
                    ThemeRenderer.alpha(palette.accent(), opacity));
        }
    }

    /**
     * value is the last fraction returned for the owner and time is the System.nanoTime of the
     * last update.
     */
    private static final class Progress {
        float value;
        long time = System.nanoTime();
    }
}

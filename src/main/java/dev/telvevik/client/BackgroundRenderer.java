/*
 * Decides whether the themed background replaces a screen's own background, and paints it into a
 * clipped rectangle. applies() combines the per-screen choice from ScreenBackdrops with the
 * theme's global options. draw() paints a palette gradient, then the selected source, then tint,
 * dimming and vignette overlays. Image sources go through drawImage, which fetches textures from
 * BackgroundImages, positions them with BackgroundLayout and adds a slow drift when motion is on.
 * Animated sources are driven by ThemeAnimation.ambientSeconds.
 */
package dev.telvevik.client;

import dev.telvevik.client.studio.AssetPickerScreen;
import dev.telvevik.theme.BackgroundLayout;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.Numbers;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemeSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.ARGB;

/** Draws background sources behind screens, respecting per-screen choices. */
public final class BackgroundRenderer {
    private BackgroundRenderer() {
    }

    static Screen activeScreen() {
        return Minecraft.getInstance().gui.screen();
    }

    /**
     * Both kinds count as loading screens for the theme's loading option.
     */
    static boolean loadingScreen(Screen screen) {
        return screen instanceof LevelLoadingScreen || screen instanceof ProgressScreen;
    }

    /** Whether the title screen keeps the vanilla panorama as its background. */
    public static boolean vanillaPanorama() {
        // draw paints only the base gradient for PANORAMA, since no case handles it and the
        // overlays skip it.
        return activeScreen() instanceof TitleScreen && ScreenBackdrops.replace()
                && ThemeManager.current().background().source() == BackgroundOptions.Source.PANORAMA;
    }

    public static boolean applies() {
        Screen screen = activeScreen();
        if (screen instanceof AssetPickerScreen) return false;

        BackgroundOptions background = ThemeManager.current().background();
        // ORIGINAL and SCENE are explicit per-screen overrides. INHERIT applies on the title
        // screen, on every menu when allMenus is set, and on loading screens when loading is set.
        return switch (ScreenBackdrops.choice(screen)) {
            case ORIGINAL -> false;
            case SCENE -> true;
            case INHERIT -> screen instanceof TitleScreen || background.allMenus()
                    || background.loading() && loadingScreen(screen);
        };
    }

    /**
     * opacity is on a 0–255 scale, with 255 fully opaque. An empty or negative size returns before
     * the scissor is enabled.
     */
    public static void draw(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int opacity) {
        ThemeSettings theme = ThemeManager.current();
        BackgroundOptions background = theme.background();
        Palette palette = theme.palette();
        if (width <= 0 || height <= 0) return;

        // The scissor keeps cover-fit overflow, drift and tiles inside the rectangle; the finally
        // block disables it even if drawing throws.
        graphics.enableScissor(x, y, x + width, y + height);
        try {
            // The gradient goes down first, so transparent or missing images still show the
            // palette.
            graphics.fillGradient(x, y, x + width, y + height,
                    ThemeRenderer.alpha(palette.backgroundTop(), opacity),
                    ThemeRenderer.alpha(palette.backgroundBottom(), opacity));

            switch (background.source()) {
                case THEME -> ThemeRenderer.backdrop(graphics, x, y, width, height, opacity);
                case SOLID -> graphics.fill(x, y, x + width, y + height,
                        ThemeRenderer.alpha(palette.backgroundTop(), opacity));
                case CUSTOM -> {
                    // A custom file that is missing or fails to load falls back to the theme
                    // backdrop.
                    if (!drawImage(graphics, background.customFile(), true, x, y, width, height, opacity / 255f)) {
                        ThemeRenderer.backdrop(graphics, x, y, width, height, opacity);
                    }
                }
                case SLIDESHOW -> {
                    List<BackgroundOptions.Source> scenery = BackgroundOptions.Source.scenery();
                    double time = ThemeAnimation.ambientSeconds();
                    // slot counts elapsed slides: 25 s at 10 s per slide gives 2.5, so the image
                    // at index 2, wrapped by floorMod.
                    double slot = time / background.slideshowSeconds();
                    int current = Math.floorMod((int) Math.floor(slot), scenery.size());
                    drawImage(graphics, scenery.get(current).id(), false,
                            x, y, width, height, opacity / 255f);
                    double offset = slot - Math.floor(slot);
                    // The cross-fade fills the last two seconds of each slide. With 10 s slides
                    // this is (offset − 0.8) × 5, so offset 0.9 gives 0.5 and it reaches 1 at the
                    // slide end.
                    float blend = (float) Numbers.clamp((offset - (1 - 2.0 / background.slideshowSeconds()))
                            * background.slideshowSeconds() / 2, 0, 1);
                    // Smoothstep easing: 0.5 stays 0.5, while 0.25 becomes 0.15625.
                    blend = blend * blend * (3 - 2 * blend);
                    if (blend > 0) {
                        // The next image is layered over the current one, which stays at full
                        // alpha throughout the fade.
                        drawImage(graphics, scenery.get((current + 1) % scenery.size()).id(), false,
                                x, y, width, height, blend * opacity / 255f);
                    }
                }
                case FOREST, AURORA, SUNSET, CHERRY, TROPICAL, AUTUMN, DESERT, WINTER, VOLCANIC -> {
                    drawImage(graphics, background.source().id(), false, x, y, width, height, opacity / 255f);
                }
                case STARS -> {
                    double time = background.motion() ? ThemeAnimation.ambientSeconds() : 0;
                    // Positions depend only on the index, so stars stay put and only their
                    // brightness changes over time. Index 1 lands 130 px from the left edge when
                    // the width exceeds 130.
                    for (int index = 0; index < 110; index++) {
                        int starX = x + Math.floorMod(index * 127 + index * index * 3, width);
                        int starY = y + Math.floorMod(index * 53 + 19, height);
                        // Brightness swings between 0.2 and 0.5 of opacity; with motion off, time
                        // stays 0 and each star keeps a fixed level.
                        float twinkle = (float) (0.35 + 0.15 * Math.sin(time * 0.3 + index));
                        graphics.fill(starX, starY, starX + 1, starY + 1,
                                ThemeRenderer.alpha(palette.text(), Math.round(opacity * twinkle)));
                    }
                }
                case WAVES -> {
                    double time = background.motion() ? ThemeAnimation.ambientSeconds() * .15 : 0;
                    // The wave is built from 3 px columns holding four bands. Each band sits at
                    // 60%, 69%, 78% or 87% of the height, with a 9% sine swing, and is filled from
                    // its crest to the bottom, so later bands overlap earlier ones.
                    for (int column = 0; column < width; column += 3) {
                        for (int band = 0; band < 4; band++) {
                            int top = y + (int) (height * (.60 + band * .09)
                                    + Math.sin((double) column / width * Math.PI * 3 + time + band) * height * .09);
                            // Math.min trims the last column so it never extends past the
                            // rectangle's width.
                            graphics.fill(x + column, top, x + Math.min(width, column + 3), y + height,
                                    ThemeRenderer.alpha(ThemeRenderer.mix(palette.surface(), palette.accent(), .10f + band * .08f),
                                            opacity / 3));
                        }
                    }
                }
            }

            if (background.source() != BackgroundOptions.Source.THEME
                    && background.source() != BackgroundOptions.Source.PANORAMA) {
                if (background.tint() > 0) {
                    // Integer arithmetic; a tint of 50 at opacity 255 gives alpha 51.
                    graphics.fill(x, y, x + width, y + height,
                            ThemeRenderer.alpha(palette.accent(), opacity * background.tint() / 250));
                }
                if (background.dimming() > 0) {
                    // dimming acts as a percentage: 40 at opacity 255 gives alpha 102.
                    graphics.fill(x, y, x + width, y + height,
                            ThemeRenderer.alpha(0x000000, opacity * background.dimming() / 100));
                }
                if (background.vignette()) {
                    // The top band fades from a third of opacity to clear, the bottom from clear
                    // to half; each band is a sixth of the height, at least 1 px.
                    int band = Math.max(1, height / 6);
                    graphics.fillGradient(x, y, x + width, y + band,
                            ThemeRenderer.alpha(0x000000, opacity / 3), 0);
                    graphics.fillGradient(x, y + height - band, x + width, y + height,
                            0, ThemeRenderer.alpha(0x000000, opacity / 2));
                }
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Returns false when no texture is available, so the caller can fall back. Layout coordinates
     * are relative to the clip origin.
     */
    private static boolean drawImage(GuiGraphicsExtractor graphics, String name, boolean custom,
            int clipX, int clipY, int clipWidth, int clipHeight, float alpha) {
        BackgroundImages.Image image = BackgroundImages.get(name, custom);
        if (image == null) return false;
        BackgroundOptions background = ThemeManager.current().background();
        var layout = BackgroundLayout.calculate(clipWidth, clipHeight, image.width(), image.height(), background);
        int destX = layout.x();
        int destY = layout.y();
        int destWidth = layout.width();
        int destHeight = layout.height();

        // Slightly enlarge and drift covered images when motion is enabled.
        if (background.motion() && background.fit() == BackgroundOptions.Fit.COVER) {
            // A 3.5% enlargement turns 1000 px into 1035, leaving 35 px of slack for the drift to
            // move through.
            destWidth = (int) Math.ceil(destWidth * 1.035);
            destHeight = (int) Math.ceil(destHeight * 1.035);
            double time = ThemeAnimation.ambientSeconds() * .08;
            // horizontal and vertical are 0–100 percentages; sine and cosine add up to ±8% and
            // ±6%. The clamp keeps the fraction within 0–1, between the two edge-aligned
            // positions.
            destX = (int) Math.round((clipWidth - destWidth)
                    * Numbers.clamp(background.horizontal() / 100.0 + Math.sin(time) * .08, 0, 1));
            destY = (int) Math.round((clipHeight - destHeight)
                    * Numbers.clamp(background.vertical() / 100.0 + Math.cos(time * .7) * .06, 0, 1));
        }
        // The texture is multiplied by white at this alpha, so only its opacity changes.
        int white = ARGB.white(alpha);

        if (background.fit() == BackgroundOptions.Fit.TILE) {
            // floorMod moves the first tile to start at or before the clip edge, so tiles cover it
            // for any offset; destX 30 with 100 px tiles starts at −70.
            for (int y = Math.floorMod(destY, destHeight) - destHeight; y < clipHeight; y += destHeight) {
                for (int tileX = Math.floorMod(destX, destWidth) - destWidth; tileX < clipWidth; tileX += destWidth) {
                    graphics.blit(RenderPipelines.GUI_TEXTURED, image.texture(),
                            clipX + tileX, clipY + y, 0, 0, destWidth, destHeight,
                            image.width(), image.height(), image.width(), image.height(), white);
                }
            }
        } else {
            graphics.blit(RenderPipelines.GUI_TEXTURED, image.texture(),
                    clipX + destX, clipY + destY, 0, 0, destWidth, destHeight,
                    image.width(), image.height(), image.width(), image.height(), white);
        }
        return true;
    }
}

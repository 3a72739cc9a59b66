/*
 * Paints the themed GUI: full-screen backdrops with preset patterns, framed panels, shaped
 * buttons, repainted vanilla widget sprites and remapped text colors. The drawing methods read the
 * active settings from ThemeManager.current() on each call, and they build colors with the small
 * ARGB helpers opaque, alpha and mix. background chooses an opacity and hands off to
 * BackgroundRenderer or backdrop, and sprite sends vanilla sprite paths to button or panel. A weak
 * per-widget map records whether button drew a widget's shaped surface, so hasShapedButton can
 * answer. For that to work, beginButtonSurface must run before the widget draws and
 * endButtonSurface after it.
 */
package dev.telvevik.client;

import dev.telvevik.client.studio.StudioAssets;
import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.theme.ButtonGeometry;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.ColorMath;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.ThemeSurface;
import dev.telvevik.theme.studio.StudioSettings;

import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.resources.Identifier;

public final class ThemeRenderer {
    private ThemeRenderer() {
    }

    /**
     * Forces the top byte to 0xFF whatever it held before, so opaque(0x336699) gives 0xFF336699
     * and opaque(0x10336699) also gives 0xFF336699.
     */
    public static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    /**
     * Puts alpha into the top byte by shifting only, so alpha must be 0–255 and rgb must have a
     * zero top byte, or the bits merge; alpha(0x336699, 128) gives 0x80336699.
     */
    public static int alpha(int rgb, int alpha) {
        return (alpha << 24) | rgb;
    }

    /**
     * Treats a color with zero alpha as fully opaque.
     */
    public static int textArgb(int color) {
        // For example, 0x00FFFFFF becomes 0xFFFFFFFF, while 0x80FFFFFF keeps its half alpha.
        return (color >>> 24) == 0 ? opaque(color) : color;
    }

    /**
     * Interpolates each RGB channel linearly, where weight 0 yields first and 1 yields second, and
     * drops alpha, so callers wrap the result in opaque or alpha; mix(0x000000, 0xFFFFFF, 0.5F)
     * gives round(127.5) = 128 per channel, or 0x808080.
     */
    public static int mix(int first, int second, float weight) {
        int r = Math.round(((first >> 16) & 0xFF) * (1.0F - weight) + ((second >> 16) & 0xFF) * weight);
        int g = Math.round(((first >> 8) & 0xFF) * (1.0F - weight) + ((second >> 8) & 0xFF) * weight);
        int b = Math.round((first & 0xFF) * (1.0F - weight) + (second & 0xFF) * weight);
        return (r << 16) | (g << 8) | b;
    }

    public static void background(GuiGraphicsExtractor graphics, int width, int height) {
        Minecraft minecraft = Minecraft.getInstance();
        // When ScreenBackdrops does not replace the backdrop, nothing is drawn and the vanilla
        // background stays.
        if (!ScreenBackdrops.replace()) {
            return;
        }
        // Inside a world, and outside portal screens, the configured in-world opacity percentage
        // is scaled to 0–255 (60 becomes 153); otherwise the backdrop is fully opaque.
        int opacity = minecraft.level != null && !ScreenBackdrops.portal(BackgroundRenderer.activeScreen())
                ? Math.round(ThemeManager.current().inWorldOpacity() * 2.55F) : 255;
        // The vanilla panorama also leaves drawing to vanilla, even though the opacity was already
        // computed.
        if (BackgroundRenderer.vanillaPanorama()) {
            return;
        }
        // An active custom background image takes precedence over the palette gradient and
        // pattern.
        if (BackgroundRenderer.applies()) {
            BackgroundRenderer.draw(graphics, 0, 0, width, height, opacity);
        } else {
            backdrop(graphics, 0, 0, width, height, opacity);
        }
    }

    /**
     * The pose is translated so every pattern below works in local coordinates from 0 to width and
     * height; the push here must stay paired with the pop at the end.
     */
    public static void backdrop(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int opacity) {
        ThemeSettings settings = ThemeManager.current();
        Palette palette = settings.palette();
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.fillGradient(0, 0, width, height, alpha(palette.backgroundTop(), opacity), alpha(palette.backgroundBottom(), opacity));
        // Patterns are skipped at opacity 0. The shared decoration color is the accent at 7% of
        // opacity, so opacity 255 gives alpha round(17.85) = 18.
        if (settings.decorations() && opacity > 0) {
            int decoration = alpha(palette.accent(), Math.round(opacity * 0.07F));
            switch (settings.preset().pattern()) {
                case GRID -> {
                    // One-pixel grid lines every 32 pixels in both directions.
                    for (int gridX = 0; gridX < width; gridX += 32) {
                        graphics.fill(gridX, 0, gridX + 1, height, decoration);
                    }
                    for (int gridY = 0; gridY < height; gridY += 32) {
                        graphics.fill(0, gridY, width, gridY + 1, decoration);
                    }
                }
                case BANDS -> {
                    // Bands start every 48 pixels and fade from the decoration color to
                    // transparent over 24 pixels, clipped at the bottom edge.
                    for (int band = 0; band < height; band += 48) {
                        graphics.fillGradient(0, band, width, Math.min(band + 24, height), decoration, 0);
                    }
                }
                case RUINS -> {
                    // There are two hill silhouettes in 2-pixel columns. Their baselines sit at
                    // 68% and 81% of the height, and the sine terms lift them by up to 14%. The
                    // second layer is drawn later, so it covers the lower part of the first.
                    for (int layer = 0; layer < 2; layer++) {
                        int color = alpha(mix(palette.surface(), palette.backgroundBottom(), layer == 0 ? 0.35F : 0.72F), opacity);
                        for (int hillX = 0; hillX < width; hillX += 2) {
                            double wave = Math.abs(Math.sin(hillX * 0.017 + layer * 2)) * 0.10 + Math.abs(Math.sin(hillX * 0.037 + layer)) * 0.04;
                            int hillY = (int) (height * (0.68 + layer * 0.13 - wave));
                            graphics.fill(hillX, hillY, Math.min(width, hillX + 2), height, color);
                        }
                    }
                    int stone = alpha(mix(palette.surface(), palette.backgroundBottom(), 0.6F), opacity);
                    for (int i = 0; i < 5; i++) {
                        // Five columns sit at 60, 65, 70, 75 and 80% of the width, with tops
                        // alternating between 51% and 57% of the height. Each column is at least 3
                        // pixels wide, has a capital one pixel wider on each side, and carries a
                        // small accent mark below its top.
                        int colX = width * (60 + i * 5) / 100;
                        int colY = height * (i % 2 == 0 ? 51 : 57) / 100;
                        int colW = Math.max(3, width / 45);
                        graphics.fill(colX, colY, colX + colW, height * 4 / 5, stone);
                        graphics.fill(colX - 1, colY - 2, colX + colW + 1, colY + 1, stone);
                        graphics.fill(colX + colW / 2, colY + 5, colX + colW / 2 + 1, colY + 8, alpha(palette.accent(), opacity / 3));
                    }
                    // The frame is inset 5 pixels from every edge and is skipped on small screens
                    // by ornamentalFrame's own size check.
                    ornamentalFrame(graphics, 5, 5, width - 10, height - 10, alpha(palette.accent(), opacity / 3));
                }
                case FRACTURES -> {
                    int crack = alpha(palette.border(), opacity / 3);
                    // Seven cracks, each made of two segments: one runs down and right, and a
                    // shorter one bends back upward, clamped inside the screen.
                    for (int i = 0; i < 7; i++) {
                        int startX = width * (i * 13 + 5) / 100;
                        int startY = height * ((i * 17 + 7) % 80) / 100;
                        int endX = Math.min(width - 1, startX + width / 12);
                        int endY = Math.min(height - 1, startY + height / 9);
                        line(graphics, startX, startY, endX, endY, crack);
                        line(graphics, endX, endY, Math.min(width - 1, endX + width / 20), Math.max(0, endY - height / 16), crack);
                    }
                    // Ember x positions are fixed per index. Each ember rises at 4, 5 or 6 pixels
                    // per ambient second and wraps at the top. The sine of rise/height makes alpha
                    // peak at mid-height and fade to zero at both ends. Math.max(1, …) keeps the
                    // modulo and division valid when the size is 0.
                    double time = ThemeAnimation.ambientSeconds();
                    for (int i = 0; i < 14; i++) {
                        // For example, with i = 2 and width 400 the ember sits at x = (146 + 19) %
                        // 400 = 165.
                        int emberX = (int) ((i * 73L + 19) % Math.max(1, width));
                        int rise = (int) ((i * 41 + time * (4 + i % 3)) % Math.max(1, height));
                        int emberY = height - rise - 1;
                        int glow = Math.round(opacity * (0.14F + i % 3 * 0.06F));
                        graphics.fill(emberX, emberY, Math.min(width, emberX + 1), emberY + 1,
                                alpha(palette.accent(), (int) (glow * Math.sin(Math.PI * rise / Math.max(1, height)))));
                    }
                }
                case RAINBOW -> {
                    // Rainbow columns 4 pixels wide fill the bottom third, with hue following x
                    // and alpha at a tenth of opacity.
                    for (int rainbowX = 0; rainbowX < width; rainbowX += 4) {
                        int color = rainbowColor((float) rainbowX / Math.max(1, width));
                        graphics.fill(rainbowX, height * 2 / 3, Math.min(width, rainbowX + 4), height, alpha(color, opacity / 10));
                    }
                }
                case PETALS, LEAVES -> {
                    for (int i = 0; i < 24; i++) {
                        // There are 24 scattered points; those falling in the middle half of the
                        // width are skipped, so petals gather near the sides. Each one is drawn as
                        // a 5-row, 3-pixel-wide diagonal streak.
                        int px = Math.floorMod(i * 83 + 17, Math.max(1, width));
                        int py = Math.floorMod(i * 47 + 23, Math.max(1, height));
                        if (px > width / 4 && px < width * 3 / 4) {
                            continue;
                        }
                        for (int r = 0; r < 5; r++) {
                            graphics.fill(px + r / 2, py + r, px + r / 2 + 3, py + r + 1, decoration);
                        }
                    }
                }
                case WAVES, DUNES -> {
                    for (int wave = 0; wave < 3; wave++) {
                        for (int waveX = 0; waveX < width; waveX += 3) {
                            // Three layered waves have baselines at 67%, 77% and 87% of the
                            // height, an amplitude of 4.5% of the height, and one full sine period
                            // across the width. Each is filled to the bottom, with alpha at
                            // opacity/20, /28 and /36.
                            int waveY = (int) (height * (0.67 + wave * 0.10)
                                    + Math.sin((double) waveX / Math.max(1, width) * Math.PI * 2.0 + wave) * height * 0.045);
                            graphics.fill(waveX, waveY, Math.min(width, waveX + 3), height, alpha(palette.accent(), opacity / (20 + wave * 8)));
                        }
                    }
                }
                case FROST -> {
                    for (int i = 0; i < 14; i++) {
                        // There are 14 seven-pixel crosses, with x stepping from 2% of the width
                        // by 7% and y wrapping around the height.
                        int crystalX = width * (i * 7 + 2) / 100;
                        int crystalY = height * ((i * 23 + 8) % 100) / 100;
                        line(graphics, crystalX - 3, crystalY, crystalX + 3, crystalY, decoration);
                        line(graphics, crystalX, crystalY - 3, crystalX, crystalY + 3, decoration);
                    }
                }
                case STARS -> {
                    for (int i = 0; i < 60; i++) {
                        // There are 60 one-pixel stars; the quadratic term in x scatters them more
                        // than a linear step would. They use the text color at a fifth of opacity.
                        int starX = Math.floorMod(i * 127 + i * i * 3, Math.max(1, width));
                        int starY = Math.floorMod(i * 53 + 19, Math.max(1, height));
                        graphics.fill(starX, starY, starX + 1, starY + 1, alpha(palette.text(), opacity / 5));
                    }
                }
                case CIRCUIT -> {
                    for (int i = 0; i < 9; i++) {
                        // Nine traces are spaced 11% apart vertically, with lengths cycling
                        // through 12, 16 and 20% of the width. Each is mirrored from both edges,
                        // and only the left trace ends in a 6-pixel diagonal.
                        int circuitY = height * (i * 11 + 5) / 100;
                        int run = width * (12 + i % 3 * 4) / 100;
                        graphics.fill(0, circuitY, run, circuitY + 1, decoration);
                        line(graphics, run, circuitY, run + 6, circuitY + 6, decoration);
                        graphics.fill(width - run, circuitY, width, circuitY + 1, decoration);
                    }
                }
                // Any other pattern leaves only the gradient.
                default -> {
                }
            }
        }
        graphics.pose().popMatrix();
    }

    /**
     * Draws an L-shaped corner with a diagonal accent at each of the four corners. Rectangles
     * under 12 pixels on a side are skipped so the corners cannot overlap.
     */
    public static void ornamentalFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        if (width < 12 || height < 12) {
            return;
        }
        for (int dx : new int[] {0, width - 1}) {
            for (int dy : new int[] {0, height - 1}) {
                // sx and sy point inward from the corner, so each arm extends 9 pixels into the
                // rectangle (10 pixels including the corner pixel).
                int sx = dx == 0 ? 1 : -1;
                int sy = dy == 0 ? 1 : -1;
                // Math.min and Math.max keep the fill's start before its end for the right and
                // bottom corners, where the step is negative.
                graphics.fill(Math.min(x + dx, x + dx + sx * 9), y + dy, Math.max(x + dx, x + dx + sx * 9) + 1, y + dy + 1, color);
                graphics.fill(x + dx, Math.min(y + dy, y + dy + sy * 9), x + dx + 1, Math.max(y + dy, y + dy + sy * 9) + 1, color);
                line(graphics, x + dx + sx * 3, y + dy + sy * 7, x + dx + sx * 7, y + dy + sy * 3, color);
            }
        }
    }

    /**
     * Steps along the longer axis, plotting steps + 1 rounded pixels. A zero-length line plots a
     * single pixel, and setting weight to 0 avoids dividing by zero.
     */
    private static void line(GuiGraphicsExtractor graphics, int startX, int startY, int endX, int endY, int color) {
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY));
        for (int step = 0; step <= steps; step++) {
            float weight = steps == 0 ? 0.0F : (float) step / steps;
            int x = Math.round(startX + (endX - startX) * weight);
            int y = Math.round(startY + (endY - startY) * weight);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    public static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean highlighted, boolean disabled) {
        // Empty or negative sizes draw nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        Palette palette = ThemeManager.current().palette();
        float hover = ThemeAnimation.highlight(highlighted);
        // The hover weight tints the surface up to 28% toward the accent and the border fully
        // toward the accent. Disabled panels then move halfway toward the background, and their
        // border moves 60% toward that surface.
        int surface = mix(palette.surface(), palette.accent(), 0.28F * hover);
        if (disabled) {
            surface = mix(surface, palette.backgroundBottom(), 0.50F);
        }
        int border = mix(palette.border(), palette.accent(), hover);
        if (disabled) {
            border = mix(border, surface, 0.60F);
        }

        // The whole rectangle is filled with the border color, and then the interior gradient is
        // inset one pixel, which leaves a one-pixel border.
        graphics.fill(x, y, x + width, y + height, opaque(border));
        graphics.fillGradient(x + 1, y + 1, x + width - 1, y + height - 1,
                opaque(surface), opaque(mix(surface, palette.backgroundBottom(), 0.18F)));
        // An accent underline whose alpha follows the hover weight appears only when hover is
        // visible and the panel is larger than 8 pixels each way.
        if (hover > 0.01F && width > 8 && height > 8) {
            graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1,
                    alpha(palette.accent(), Math.round(hover * 255.0F)));
        }

        // The RUNIC preset adds an ornamental frame inset 2 pixels inside the border.
        if (ThemeManager.current().decorations() && ThemeManager.current().preset() == ThemePreset.RUNIC) {
            ornamentalFrame(graphics, x + 2, y + 2, width - 4, height - 4, alpha(palette.accent(), 100));
        }
    }

    /**
     * The keys are weak, so a widget that is no longer reachable drops out of the map without
     * explicit removal. In each Surface, drawn means button marked the widget since the last
     * begin, previous is last frame's value of drawn, and recording means the widget is between
     * begin and end.
     */
    private static final WeakHashMap<AbstractWidget, Surface> SURFACES = new WeakHashMap<>();

    private static final class Surface {
        boolean drawn;
        boolean previous;
        boolean recording;
    }

    public static void beginButtonSurface(AbstractWidget widget) {
        // Moves this frame's result into previous and clears drawn, so a button that stops being
        // shaped reports false by the next frame.
        Surface s = SURFACES.computeIfAbsent(widget, k -> new Surface());
        s.previous = s.drawn;
        s.drawn = false;
        s.recording = true;
    }

    public static void endButtonSurface(AbstractWidget widget) {
        // Ending clears both recording and previous, so afterwards only a mark from this frame
        // counts; widgets that never began are ignored.
        Surface s = SURFACES.get(widget);
        if (s != null) {
            s.recording = false;
            s.previous = false;
        }
    }

    public static boolean canThemeButton(AbstractWidget widget) {
        // Only plain AbstractButton widgets are themed, and only while the theme is enabled;
        // checkboxes, image buttons and navigation tabs keep their own look.
        return ThemeManager.current().enabled()
                && widget instanceof AbstractButton
                && !(widget instanceof Checkbox)
                && !(widget instanceof ImageButton)
                && !(widget instanceof ThemeScreen.NavigationTab);
    }

    /**
     * True when this renderer has drawn the widget's shaped surface in the current frame,
     * or did so in the previous frame while the current one is still recording.
     */
    public static boolean hasShapedButton(AbstractWidget widget) {
        Surface s = SURFACES.get(widget);
        // Checks made before button runs in the frame fall back to the previous frame's result
        // while recording. Widgets that cannot be themed are always false, whatever the map holds.
        return canThemeButton(widget) && s != null && (s.drawn || (s.recording && s.previous));
    }

    private static void markButtonSurface(int x, int y, int width, int height) {
        AbstractWidget widget = ThemeAnimation.renderingWidget();
        // The drawn rectangle must exactly match the widget currently being rendered, so button
        // calls for any other rectangle do not mark it.
        if (widget != null && canThemeButton(widget) && widget.getX() == x && widget.getY() == y && widget.getWidth() == width && widget.getHeight() == height) {
            SURFACES.computeIfAbsent(widget, k -> new Surface()).drawn = true;
        }
    }

    public static boolean contains(AbstractWidget widget, double mouseX, double mouseY) {
        // Hit-testing uses the current button shape in widget-local coordinates; zero-size widgets
        // never contain the point.
        if (widget.getWidth() <= 0 || widget.getHeight() <= 0) {
            return false;
        }
        return ButtonGeometry.get(ThemeManager.current().buttonShape(), widget.getWidth(), widget.getHeight())
                .contains(mouseX - widget.getX(), mouseY - widget.getY());
    }

    public static void button(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean highlighted, boolean disabled) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Marking happens before the texture and shape paths split, so both count as a shaped
        // surface.
        markButtonSurface(x, y, width, height);

        String image = StudioManager.current().buttonTexture();
        // A non-empty studio button texture replaces all shape drawing; disabled buttons are drawn
        // at 55% of the foreground opacity.
        if (!image.isEmpty()) {
            StudioSettings.Design design = StudioSettings.Design.defaults().painting(List.of(), image);
            StudioAssets.artwork(graphics, design, x, y, width, height, ThemeAnimation.highlight(highlighted),
                    ThemeAnimation.foregroundOpacity() * (disabled ? 0.55F : 1.0F));
            return;
        }

        ThemeSettings settings = ThemeManager.current();
        // The geometry provides outline and interior strips as rectangles relative to the button
        // origin.
        ButtonGeometry geometry = ButtonGeometry.get(settings.buttonShape(), width, height);
        Palette palette = settings.palette();
        float hover = ThemeAnimation.highlight(highlighted);
        int surface = mix(palette.surface(), palette.accent(), 0.28F * hover);
        if (disabled) {
            surface = mix(surface, palette.backgroundBottom(), 0.50F);
        }
        // The interior gradient runs from surface to a color 23% toward the background. Each strip
        // takes its end colors from its top and bottom as fractions of the height, so the strips
        // join into one gradient; a strip from row 0 to row 10 of a 20-pixel button goes from
        // surface to the halfway color.
        int bottom = mix(surface, palette.backgroundBottom(), 0.23F);
        int border = mix(palette.border(), palette.accent(), hover);
        if (disabled) {
            border = mix(border, surface, 0.60F);
        }

        for (ButtonGeometry.Strip strip : geometry.outline()) {
            // With the RAINBOW preset, enabled buttons get outline hues that follow each strip's
            // horizontal position across the button.
            if (settings.preset() == ThemePreset.RAINBOW && !disabled) {
                horizontalGradient(graphics, x + strip.left(), y + strip.top(), strip.right() - strip.left(),
                        strip.bottom() - strip.top(),
                        opaque(rainbowColor((float) strip.left() / width)),
                        opaque(rainbowColor((float) strip.right() / width)));
            } else {
                graphics.fill(x + strip.left(), y + strip.top(), x + strip.right(), y + strip.bottom(), opaque(border));
            }
        }
        for (ButtonGeometry.Strip strip : geometry.interior()) {
            if (settings.preset() == ThemePreset.RAINBOW && !disabled) {
                // The interior picks up the rainbow at 12% strength, rising to 28% at full hover.
                float amount = 0.12F + hover * 0.16F;
                horizontalGradient(graphics, x + strip.left(), y + strip.top(), strip.right() - strip.left(),
                        strip.bottom() - strip.top(),
                        opaque(mix(bottom, rainbowColor((float) strip.left() / width), amount)),
                        opaque(mix(bottom, rainbowColor((float) strip.right() / width), amount)));
            } else {
                graphics.fillGradient(x + strip.left(), y + strip.top(), x + strip.right(), y + strip.bottom(),
                        opaque(mix(surface, bottom, (float) strip.top() / height)),
                        opaque(mix(surface, bottom, (float) strip.bottom() / height)));
            }
        }

        if (settings.decorations()) {
            // Preset detail pixels fade 65% toward the surface when disabled, and otherwise tint
            // up to 15% toward the accent with hover.
            for (ThemeSurface.Pixel pixel : ThemeSurface.details(settings.preset(), palette, settings.buttonShape(), width, height)) {
                int color = opaque(disabled
                        ? mix(pixel.rgb(), surface, 0.65F)
                        : mix(pixel.rgb(), palette.accent(), hover * 0.15F));
                graphics.fill(x + pixel.x(), y + pixel.y(), x + pixel.x() + 1, y + pixel.y() + 1, color);
            }
        }

        // RUNIC-shaped buttons of at least 40×12 get trim, which moves from 45% toward the surface
        // at rest to 10% at full hover. Lines at rows 3 and height − 4 are drawn only when the
        // text inset leaves room between them.
        if (settings.buttonShape() == ButtonShape.RUNIC && width >= 40 && height >= 12) { int trim = opaque(disabled ? border : mix(palette.accent(), surface, 0.45F - 0.35F * hover));
            int inset = geometry.textInset() + 2;
            if (width > inset * 2) {
                graphics.fill(x + inset, y + 3, x + width - inset, y + 4, trim);
                graphics.fill(x + inset, y + height - 4, x + width - inset, y + height - 3, trim);
            }
            // The diamonds are centred a quarter of the height in from each end; half = 2 − |row|
            // gives row widths of 1, 3, 5, 3 and 1.
            for (int centerX : new int[] {x + height / 4, x + width - height / 4}) {
                for (int row = -2; row <= 2; row++) {
                    int half = 2 - Math.abs(row);
                    graphics.fill(centerX - half, y + height / 2 + row, centerX + half + 1, y + height / 2 + row + 1, trim);
                }
            }
        }
    }

    /**
     * Position 0–1 spans 85% of the hue range, so the two ends stay distinct. When animation is
     * on, the shift grows by one per 40 ambient seconds.
     */
    public static int rainbowColor(float position) {
        ThemeSettings settings = ThemeManager.current();
        double shift = settings.rainbowAnimated() ? ThemeAnimation.ambientSeconds() / 40.0 : 0.0;
        return ColorMath.hsv(position * 0.85 + shift, 0.60, 0.92);
    }

    /**
     * Draws one-pixel columns. Alpha is interpolated separately because mix drops it. With width 5
     * the weights are 0, 0.25, 0.5, 0.75 and 1, and a width of 1 uses weight 0 instead of dividing
     * by zero.
     */
    public static void horizontalGradient(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int left, int right) {
        for (int i = 0; i < width; i++) {
            float weight = (float) i / Math.max(1, width - 1);
            int a = Math.round((left >>> 24) * (1.0F - weight) + (right >>> 24) * weight);
            graphics.fill(x + i, y, x + i + 1, y + height,
                    alpha(mix(left & 0xFFFFFF, right & 0xFFFFFF, weight), a));
        }
    }

    /**
     * Repaints known vanilla widget sprites in theme colors; returns false when the
     * sprite should be drawn normally.
     */
    public static boolean sprite(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y, int width, int height) {
        // Only the minecraft namespace is handled, and only while theme rendering is active; the
        // highlighted and disabled flags come from the path suffix.
        if (!ThemeManager.rendering() || !sprite.getNamespace().equals("minecraft")) {
            return false;
        }
        String path = sprite.getPath();
        Palette palette = ThemeManager.current().palette();
        boolean highlighted = path.endsWith("_highlighted");
        boolean disabled = path.endsWith("_disabled");

        switch (path) {
            case "widget/button", "widget/button_highlighted", "widget/button_disabled" ->
                    button(graphics, x, y, width, height, highlighted, disabled);
            // Selected tabs are passed as highlighted so they keep the hover tint and underline.
            case "widget/slider", "widget/slider_highlighted", "widget/text_field", "widget/text_field_highlighted",
                    "widget/tab", "widget/tab_highlighted", "widget/tab_selected", "widget/tab_selected_highlighted" ->
                    panel(graphics, x, y, width, height, highlighted || path.contains("tab_selected"), disabled);
            // Handles and scrollers get an accent border around a fill that is 30% toward the
            // surface, or 10% when highlighted.
            case "widget/slider_handle", "widget/slider_handle_highlighted", "widget/scroller",
                    "container/creative_inventory/scroller", "container/creative_inventory/scroller_disabled" -> {
                graphics.fill(x, y, x + width, y + height, opaque(palette.accent()));
                graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1,
                        opaque(mix(palette.accent(), palette.surface(), highlighted ? 0.10F : 0.30F)));
            }
            case "widget/scroller_background" ->
                    graphics.fill(x, y, x + width, y + height, opaque(palette.surface()));
            // Recipe book tabs are themed only when container panels are enabled; otherwise the
            // vanilla sprite is drawn.
            case "recipe_book/tab", "recipe_book/tab_selected" -> {
                if (!ThemeManager.current().containerPanels()) {
                    return false;
                }
                panel(graphics, x, y, width, height, path.endsWith("_selected"), false);
            }
            case "widget/checkbox", "widget/checkbox_highlighted", "widget/checkbox_selected",
                    "widget/checkbox_selected_highlighted" -> {
                panel(graphics, x, y, width, height, highlighted, false);
                // The check mark is two accent rectangles: a short one on the left and a taller
                // one on the right.
                if (path.contains("_selected")) {
                    int size = Math.max(2, width / 5);
                    graphics.fill(x + width / 4, y + height / 2, x + width / 4 + size, y + height * 3 / 4, opaque(palette.accent()));
                    graphics.fill(x + width / 4 + size, y + height / 4, x + width * 3 / 4, y + height * 3 / 4, opaque(palette.accent()));
                }
            }
            default -> {
                // The remaining themed sprites are creative inventory tabs; a tab counts as
                // selected when its path contains "_selected_".
                if (!ThemeManager.current().containerPanels() || !path.startsWith("container/creative_inventory/tab_")) {
                    return false;
                }
                panel(graphics, x, y, width, height, path.contains("_selected_"), false);
            }
        }
        // Returning true tells the caller that the sprite was replaced and the vanilla drawing
        // should be skipped.
        return true;
    }

    public static int textColor(int original) {
        // Studio settings that preserve text colors, or inactive theme rendering, return the input
        // unchanged.
        if (!ThemeManager.rendering() || StudioRuntime.preservesTextColor()) {
            return original;
        }
        Palette palette = ThemeManager.current().palette();
        int rgb = original & 0xFFFFFF;
        // Only the listed RGB values are remapped, and 0x404040 changes only with container
        // panels. For example, 0xA0A0A0 becomes the text color moved 45% toward the surface, and
        // any other color passes through.
        int replacement = switch (rgb) {
            case 0x404040 -> ThemeManager.current().containerPanels() ? palette.text() : rgb;
            case 0x808080, 0xA0A0A0 -> mix(palette.text(), palette.surface(), 0.45F);
            case 0xFFFFFF, 0xE0E0E0 -> palette.text();
            default -> rgb;
        };
        // The original alpha byte is kept, so 0x80FFFFFF keeps 0x80 over the palette text color.
        return (original & 0xFF000000) | replacement;
    }
}

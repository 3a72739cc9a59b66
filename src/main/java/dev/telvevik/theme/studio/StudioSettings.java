/*
 * Holds an immutable, validated project of per-menu button designs, click and hover behavior, a
 * background canvas and a shared button texture. Each compact constructor turns nulls into
 * defaults and clamps numbers into ranges. It throws IllegalArgumentException for values it cannot
 * clamp, such as colors outside 24-bit RGB, non-finite doubles, bad media or sound names, or
 * oversized collections. Designs are keyed by screen and then by button id: design() reads them,
 * with a fallback from split toggle ids to a combined id, and withDesign() writes them. Every
 * with* and copy method builds a new record through the canonical constructor, so all limits are
 * checked again on each edit.
 */
package dev.telvevik.theme.studio;

import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.Numbers;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.media.MediaFiles;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public record StudioSettings(Behavior behavior,
                             Map<String, Map<String, Design>> screens,
                             Canvas canvas,
                             String buttonTexture) {

    /**
     * Limits are at most 128 screens, screen keys of at most 240 characters, at most 1024 designs
     * per screen and 4096 designs in total. Each inner map is copied into a LinkedHashMap, which
     * keeps the caller's order, and then wrapped as unmodifiable, so later changes to the caller's
     * maps do not reach this record.
     */
    public StudioSettings {
        // An empty texture means none and skips the media check below.
        buttonTexture = buttonTexture == null ? "" : buttonTexture;
        if (!buttonTexture.isEmpty() && !MediaFiles.still(buttonTexture)) {
            throw new IllegalArgumentException("Choose a PNG or JPEG button image.");
        }
        behavior = behavior == null ? Behavior.defaults() : behavior;
        canvas = canvas == null ? Canvas.defaults() : canvas;
        if (screens == null) screens = Map.of();
        if (screens.size() > 128) throw new IllegalArgumentException("Too many menus in this project.");
        Map<String, Map<String, Design>> copy = new java.util.LinkedHashMap<>();
        int count = 0;
        for (Map.Entry<String, Map<String, Design>> entry : screens.entrySet()) {
            if (entry.getKey().length() > 240 || entry.getValue().size() > 1024) {
                throw new IllegalArgumentException("Invalid menu edits.");
            }
            // The total is checked separately from the per-screen cap: five screens of 1000
            // designs each pass the per-screen check but add up to 5000, which is over 4096 and
            // throws.
            count += entry.getValue().size();
            copy.put(entry.getKey(), Collections.unmodifiableMap(new java.util.LinkedHashMap<>(entry.getValue())));
        }
        if (count > 4096) throw new IllegalArgumentException("Too many button edits in this project.");
        screens = Collections.unmodifiableMap(copy);
    }

    public StudioSettings(Behavior behavior, Map<String, Map<String, Design>> screens, Canvas canvas) {
        this(behavior, screens, canvas, "");
    }
    public StudioSettings withButtonTexture(String value) { return new StudioSettings(behavior, screens, canvas, value); }

    /**
     * The null behavior and canvas are replaced by Behavior.defaults() and Canvas.defaults() in
     * the compact constructor.
     */
    public static StudioSettings defaults() {
        return new StudioSettings(null, Map.of(), null);
    }

    /**
     * An exact button id wins. Otherwise the start/stop and pause/resume ids both fall back to
     * their combined "#1" id, so one design stored under the combined id styles both states. The
     * method returns null when the screen or the button has no design.
     */
    public Design design(String screen, String button) {
        Map<String, Design> designs = screens.getOrDefault(screen, Map.of());
        Design exact = designs.get(button);
        if (exact != null) return exact;
        return switch (button) {
            case "replaymod.recording.start_stop.start#1", "replaymod.recording.start_stop.stop#1"
                    -> designs.get("replaymod.recording.start_stop#1");
            case "replaymod.recording.pause_resume.pause#1", "replaymod.recording.pause_resume.resume#1"
                    -> designs.get("replaymod.recording.pause_resume#1");
            default -> null;
        };
    }

    public StudioSettings withDesign(String screen, String button, Design design) {
        // The stored maps are unmodifiable, so both levels are copied before editing.
        Map<String, Map<String, Design>> result = new java.util.LinkedHashMap<>(screens);
        Map<String, Design> buttons = new java.util.LinkedHashMap<>(result.getOrDefault(screen, Map.of()));
        // A null design removes the button's edit, and a screen left with no buttons is dropped,
        // so this method never leaves an empty screen map behind.
        if (design == null) buttons.remove(button);
        else buttons.put(button, design);
        if (buttons.isEmpty()) result.remove(screen);
        else result.put(screen, buttons);
        // The new record repeats the size checks, so adding the 4097th design throws here.
        return new StudioSettings(behavior, result, canvas, buttonTexture);
    }

    public StudioSettings withBehavior(Behavior value) {
        return new StudioSettings(value, screens, canvas, buttonTexture);
    }

    public StudioSettings withCanvas(Canvas value) {
        return new StudioSettings(behavior, screens, value, buttonTexture);
    }

    public int buttonCount() {
        // This is the same total that the constructor caps at 4096.
        return screens.values().stream().mapToInt(Map::size).sum();
    }

    public enum Hover { GLOW, NONE, LIFT, ZOOM, BOUNCE, WIGGLE, SWEEP }

    /**
     * When followTheme is true, resolve() ignores the stored fields and uses the preset's
     * suggestion.
     */
    public record Behavior(String sound, int volume, int pitch, Hover hover, int strength, boolean followTheme) {
        public Behavior {
            sound = validSound(sound == null ? "minecraft:ui.button.click" : sound);
            volume = Numbers.clamp(volume, 0, 100);
            // For example, a pitch of 300 becomes 200 and a pitch of 10 becomes 25; volume and
            // strength stay within 0..100.
            pitch = Numbers.clamp(pitch, 25, 200);
            hover = hover == null ? Hover.GLOW : hover;
            strength = Numbers.clamp(strength, 0, 100);
        }
        /**
         * Sets followTheme to false. StudioStore compares old files against this form.
         */
        public Behavior(String sound, int volume, int pitch, Hover hover, int strength) {
            this(sound, volume, pitch, hover, strength, false);
        }
        public static Behavior defaults() {
            // Unlike the five-argument constructor, the defaults follow the theme.
            return new Behavior("minecraft:ui.button.click", 100, 100, Hover.GLOW, 50, true);
        }
        public Behavior resolve(ThemePreset preset) { return followTheme ? preset.suggestedBehavior() : this; }
    }

    public record Point(double x, double y) {
        /**
         * Both coordinates are fractions within 0..1; NaN or infinity throws instead of being
         * clamped.
         */
        public Point { x = unit(x); y = unit(y); }
    }

    public record Polygon(List<Point> points) {
        public Polygon {
            // The points are copied so the polygon cannot change later; it must have 3 to 512 of
            // them.
            points = List.copyOf(points);
            if (points.size() < 3 || points.size() > 512) throw new IllegalArgumentException("Use 3–512 scissors points.");
        }
        /**
         * Uses the even-odd crossing rule. For each edge (j, i) that straddles the horizontal line
         * through y, it toggles when the crossing lies right of x. For the unit square and (0.5,
         * 0.5), only the edges at x = 0 and x = 1 straddle; only 0.5 < 1 toggles, so the point is
         * inside. Horizontal edges never reach the division, because the straddle test fails
         * first.
         */
        public boolean contains(double x, double y) {
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                Point a = points.get(i), b = points.get(j);
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
            }
            return inside;
        }
    }

    public record Stroke(List<Point> points, int rgb, int opacity, double size, boolean eraser) {
        public Stroke {
            points = List.copyOf(points);
            // A stroke needs 1 to 4096 points; the brush size is clamped to 0.005..1.
            if (points.isEmpty() || points.size() > 4096) throw new IllegalArgumentException("Invalid brush stroke.");
            rgb = color(rgb); opacity = Numbers.clamp(opacity, 0, 100); size = finite(size, 0.005, 1.0);
        }
    }

    /** Per-button appearance; null colors inherit the theme. */
    public record Design(Double centerX, Double centerY, int width, int height, double rotation,
                         boolean flipX, boolean flipY, int opacity, int layer, ButtonShape shape,
                         Integer surface, Integer accent, Integer border, Integer text, String label, boolean showLabel,
                         String sound, Hover hover, Polygon outline, List<Polygon> cuts,
                         List<Stroke> paint, String texture) {
        /**
         * A null center is kept as null, and WidgetLayout then keeps the widget's own position; a
         * width or height of 0 likewise keeps the widget's own size there.
         */
        public Design {
            centerX = centerX == null ? null : unit(centerX);
            centerY = centerY == null ? null : unit(centerY);
            // The widths and heights here are in pixels, unlike the fractional center.
            width = Numbers.clamp(width, 0, 1024); height = Numbers.clamp(height, 0, 512);
            rotation = finite(rotation, -360, 360); opacity = Numbers.clamp(opacity, 0, 100); layer = Numbers.clamp(layer, 0, 50);
            surface = surface == null ? null : color(surface); accent = accent == null ? null : color(accent);
            border = border == null ? null : color(border); text = text == null ? null : color(text);
            label = label == null ? "" : label;
            if (label.length() > 256) throw new IllegalArgumentException("Button label is too long.");
            sound = sound == null ? "" : sound;
            // An empty sound means none; any other value must pass validSound.
            if (!sound.isEmpty()) sound = validSound(sound);
            cuts = cuts == null ? List.of() : List.copyOf(cuts);
            paint = paint == null ? List.of() : List.copyOf(paint);
            // Each stroke already allows 4096 points, so the separate 65536-point total is what
            // limits many large strokes on one button.
            if (cuts.size() > 64 || paint.size() > 2048
                    || paint.stream().mapToInt(s -> s.points.size()).sum() > 65536) {
                throw new IllegalArgumentException("Button artwork is too large.");
            }
            texture = texture == null ? "" : texture;
            // The texture is a bare name checked by MediaFiles.still, as for the project-wide
            // texture.
            if (!texture.isEmpty() && !MediaFiles.still(texture)) throw new IllegalArgumentException("Choose a PNG filename.");
        }
        public static Design defaults() {
            // Full opacity and a visible label with nothing else set, so artwork() is false for
            // this design.
            return new Design(null, null, 0, 0, 0, false, false, 100, 0, null, null, null, null, null, "", true, "", null, null, List.of(), List.of(), "");
        }
        /** True when this button changes its artwork rather than only its layout. */
        public boolean artwork() {
            // Hiding the label counts as an artwork change; sound, hover, position, size and
            // opacity do not.
            return shape != null || surface != null || accent != null || border != null || text != null || !label.isEmpty()
                    || !showLabel || outline != null || !cuts.isEmpty() || !paint.isEmpty() || !texture.isEmpty();
        }
        /**
         * Replaces only the placement fields (center, size, rotation, flips, opacity, layer) and
         * keeps the artwork.
         */
        public Design layout(Double x, Double y, int w, int h, double angle, boolean fx, boolean fy, int alpha, int z) {
            return new Design(x, y, w, h, angle, fx, fy, alpha, z, shape, surface, accent, border, text, label, showLabel, sound, hover, outline, cuts, paint, texture);
        }
        public Design colors(Integer fill, Integer glow, Integer edge, Integer letters) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer, shape, fill, glow, edge, letters, label, showLabel, sound, hover, outline, cuts, paint, texture);
        }
        public Design geometry(ButtonShape preset, Polygon contour, List<Polygon> holes) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer, preset, surface, accent, border, text, label, showLabel, sound, hover, contour, holes, paint, texture);
        }
        public Design painting(List<Stroke> value, String image) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer, shape, surface, accent, border, text, label, showLabel, sound, hover, outline, cuts, value, image);
        }
        public Design interaction(String click, Hover effect) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer, shape, surface, accent, border, text, label, showLabel, click, effect, outline, cuts, paint, texture);
        }
        public Design lettering(String value, boolean show) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer, shape, surface, accent, border, text, value, show, sound, hover, outline, cuts, paint, texture);
        }
        /**
         * The background colors always come from the original palette; each non-null button color
         * replaces the matching theme color.
         */
        public Palette palette(Palette original) {
            return new Palette(original.backgroundTop(), original.backgroundBottom(),
                    surface == null ? original.surface() : surface,
                    accent == null ? original.accent() : accent,
                    text == null ? original.text() : text,
                    border == null ? original.border() : border);
        }
        /**
         * Keeps this design's placement and takes everything else from other, including sound and
         * hover, which artwork() does not count.
         */
        public Design copyArtworkFrom(Design other) {
            return new Design(centerX, centerY, width, height, rotation, flipX, flipY, opacity, layer,
                    other.shape, other.surface, other.accent, other.border, other.text, other.label,
                    other.showLabel, other.sound, other.hover, other.outline, other.cuts, other.paint, other.texture);
        }
    }

    public record ImageLayer(String source, double x, double y, double width, double height,
                             double cropX, double cropY, double cropWidth, double cropHeight,
                             double rotation, int opacity, boolean flipX, boolean flipY) {
        public ImageLayer {
            Objects.requireNonNull(source);
            // Strips the 8-character "builtin:" prefix and accepts only scenic built-in sources;
            // otherwise the source must be "file:" followed by a name that passes
            // MediaFiles.still.
            boolean builtin = source.startsWith("builtin:")
                    && BackgroundOptions.Source.fromId(source.substring(8)).scenic();
            if (!builtin && !(source.startsWith("file:") && MediaFiles.still(source.substring(5)))) {
                throw new IllegalArgumentException("Choose a scenery image or custom PNG.");
            }
            // The position may lie up to two canvas units off either edge; the size must be within
            // 0.01..4.
            x = finite(x, -2, 2); y = finite(y, -2, 2);
            width = finite(width, 0.01, 4); height = finite(height, 0.01, 4);
            cropX = unit(cropX); cropY = unit(cropY);
            // The crop origin is clamped first, so the crop width is capped at what remains: cropX
            // 0.75 with cropWidth 0.5 gives 0.25. When cropX is 1, the range becomes 0.001..0, so
            // finite() throws.
            cropWidth = finite(cropWidth, 0.001, 1 - cropX); cropHeight = finite(cropHeight, 0.001, 1 - cropY);
            rotation = finite(rotation, -360, 360); opacity = Numbers.clamp(opacity, 0, 100);
        }
        public static ImageLayer full(String source) { return new ImageLayer(source, 0, 0, 1, 1, 0, 0, 1, 1, 0, 100, false, false); }
        public ImageLayer place(double x, double y, double w, double h, double angle, int alpha, boolean fx, boolean fy) {
            return new ImageLayer(source, x, y, w, h, cropX, cropY, cropWidth, cropHeight, angle, alpha, fx, fy);
        }
        public ImageLayer crop(double x, double y, double w, double h) {
            // The x and y parameters shadow the fields, so this.x and this.y keep the current
            // placement.
            return new ImageLayer(source, this.x, this.y, width, height, x, y, w, h, rotation, opacity, flipX, flipY);
        }
    }

    public record Canvas(int width, int height, int rgb, java.util.List<ImageLayer> layers) {
        public Canvas {
            // The canvas is 64..4096 pixels per side with a 24-bit background color, and it holds
            // at most 32 image layers.
            width = Numbers.clamp(width, 64, 4096); height = Numbers.clamp(height, 64, 4096); rgb = color(rgb);
            layers = layers == null ? List.of() : List.copyOf(layers);
            if (layers.size() > 32) throw new IllegalArgumentException("Use up to 32 image layers.");
        }
        public static Canvas defaults() { return new Canvas(1280, 720, 0x101522, List.of()); }
        public Canvas layers(java.util.List<ImageLayer> value) { return new Canvas(width, height, rgb, value); }
    }

    /**
     * Accepts "file:" plus a valid OGG name, the word "silent", or a lowercase namespace:path id
     * such as "minecraft:ui.button.click". A "file:" value that fails validOgg falls through to
     * the throw.
     */
    public static String validSound(String value) {
        if (value.startsWith("file:")) {
            if (validOgg(value.substring(5))) return value;
        } else if (value.equals("silent") || value.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) return value;
        throw new IllegalArgumentException("Choose a Minecraft sound or an OGG filename.");
    }

    /**
     * Requires a bare file name of at most 120 characters ending in ".ogg" in any case, with no
     * leading dot, path separator, NUL or colon; null gives false.
     */
    public static boolean validOgg(String value) {
        return value != null && value.length() <= 120
                && value.toLowerCase(java.util.Locale.ROOT).endsWith(".ogg")
                && !value.startsWith(".") && !value.contains("/") && !value.contains("\\")
                && !value.contains("\0") && !value.contains(":");
    }

    private static int color(int value) {
        // Out-of-range colors are rejected rather than clamped, so 0x1000000 and -1 both throw.
        if (value < 0 || value > 0xffffff) throw new IllegalArgumentException("Expected an RGB color.");
        return value;
    }

    private static double unit(double value) { return finite(value, 0, 1); }

    /**
     * Throws on NaN, on infinity and on an empty range (max < min); otherwise the value is
     * clamped.
     */
    private static double finite(double value, double min, double max) {
        if (!Double.isFinite(value) || max < min) throw new IllegalArgumentException("Invalid editor coordinates.");
        return Numbers.clamp(value, min, max);
    }
}

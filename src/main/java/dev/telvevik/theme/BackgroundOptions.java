/*
 * An immutable set of background settings whose compact constructor brings every numeric field
 * into a fixed range and swaps an invalid custom file name for "background.png", so each instance
 * holds normalized values however it was built. The two shorter constructors fill in media and
 * rule defaults and pass through the canonical one, and defaults() builds the starting set. Each
 * with method copies every component, replaces one, and sends the result back through the same
 * normalization. The nested Source and Fit enums map lowercase ids to constants and fall back to
 * THEME and COVER for ids they don't know.
 */
package dev.telvevik.theme;

import dev.telvevik.theme.media.MediaFiles;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public record BackgroundOptions(
        Source source,
        Fit fit,
        String customFile,
        int dimming,
        int tint,
        int zoom,
        int horizontal,
        int vertical,
        boolean motion,
        boolean allMenus,
        boolean loading,
        boolean vignette,
        int slideshowSeconds,
        boolean mediaPlaying,
        int mediaFps,
        int mediaResolution,
        BackdropRules rules
) {

    /**
     * Null source, fit or rules throw NullPointerException here, before any other field is
     * touched; the other components are corrected rather than rejected.
     */
    public BackgroundOptions {
        Objects.requireNonNull(source);
        Objects.requireNonNull(fit);
        Objects.requireNonNull(rules);
        // A name that MediaFiles.valid rejects does not fail construction; it silently becomes the
        // same file name that defaults() uses.
        customFile = validFileName(customFile) ? customFile : "background.png";
        // Each bound is passed to Numbers.clamp, with minimum and maximum in that order, e.g.
        // dimming gets 0 and 90 and zoom gets 100 and 200, so zoom's lower bound equals the value
        // defaults() passes.
        dimming = Numbers.clamp(dimming, 0, 90);
        tint = Numbers.clamp(tint, 0, 100);
        zoom = Numbers.clamp(zoom, 100, 200);
        horizontal = Numbers.clamp(horizontal, 0, 100);
        vertical = Numbers.clamp(vertical, 0, 100);
        mediaFps = Numbers.clamp(mediaFps, 5, 60);
        // Resolution is snapped down to one of three steps: 1500 becomes 1080, 900 becomes 720,
        // and anything below 720, including zero or negative values, becomes 480.
        mediaResolution = mediaResolution >= 1080 ? 1080 : mediaResolution >= 720 ? 720 : 480;
        // The 25 seconds passed by defaults() lies inside these bounds of 10 and 120.
        slideshowSeconds = Numbers.clamp(slideshowSeconds, 10, 120);
    }

    /** Constructor without backdrop rules; uses {@link BackdropRules#EMPTY}. */
    public BackgroundOptions(Source source, Fit fit, String customFile, int dimming,
            int tint, int zoom, int horizontal, int vertical, boolean motion,
            boolean allMenus, boolean loading, boolean vignette, int slideshowSeconds,
            boolean mediaPlaying, int mediaFps, int mediaResolution) {
        this(source, fit, customFile, dimming, tint, zoom, horizontal, vertical,
                motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, BackdropRules.EMPTY);
    }

    /** Constructor without media settings; media plays at 24 fps and 720p. */
    public BackgroundOptions(Source source, Fit fit, String customFile, int dimming,
            int tint, int zoom, int horizontal, int vertical, boolean motion,
            boolean allMenus, boolean loading, boolean vignette, int slideshowSeconds) {
        // Playing is passed as true, and this call lands in the constructor above, so the rules
        // become BackdropRules.EMPTY as well.
        this(source, fit, customFile, dimming, tint, zoom, horizontal, vertical,
                motion, allMenus, loading, vignette, slideshowSeconds, true, 24, 720);
    }

    /**
     * Exposed so callers can check a name before building; the compact constructor makes the same
     * check.
     */
    public static boolean validFileName(String file) {
        return MediaFiles.valid(file);
    }

    /**
     * Starts from the theme source, cover fit, 35 dimming, no tint, 100 zoom and a centred 50/50
     * position, with motion and all-menus off and loading and vignette on; the 13-argument
     * constructor adds media playback at 24 fps and 720 and empty rules.
     */
    public static BackgroundOptions defaults() {
        return new BackgroundOptions(Source.THEME, Fit.COVER, "background.png",
                35, 0, 100, 50, 50, false, false, true, true, 25);
    }

    /**
     * Every with method builds a whole new record through the canonical constructor, so the
     * replaced value is normalized too, e.g. withDimming(150) yields a record whose dimming went
     * through the 0..90 clamp, while the receiver is left unchanged.
     */
    public BackgroundOptions withSource(Source value) {
        return new BackgroundOptions(value, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withFit(Fit value) {
        return new BackgroundOptions(source, value, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    /**
     * A rejected name does not keep the previous file; it falls back to "background.png".
     */
    public BackgroundOptions withFile(String value) {
        return new BackgroundOptions(source, fit, value, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withDimming(int value) {
        return new BackgroundOptions(source, fit, customFile, value, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withTint(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, value, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withZoom(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, value, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withHorizontal(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, value, vertical,
                motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying, mediaFps,
                mediaResolution, rules);
    }

    public BackgroundOptions withVertical(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal, value,
                motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying, mediaFps,
                mediaResolution, rules);
    }

    public BackgroundOptions withMotion(boolean value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, value, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withAllMenus(boolean value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, value, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withLoading(boolean value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, value, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withVignette(boolean value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, value, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withSlideshowSeconds(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, value, mediaPlaying,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withMediaPlaying(boolean value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, value,
                mediaFps, mediaResolution, rules);
    }

    public BackgroundOptions withMediaFps(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                value, mediaResolution, rules);
    }

    /**
     * The value goes through the same snapping, e.g. withMediaResolution(1000) stores 720.
     */
    public BackgroundOptions withMediaResolution(int value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, value, rules);
    }

    /**
     * Passing null throws NullPointerException from the compact constructor.
     */
    public BackgroundOptions withRules(BackdropRules value) {
        return new BackgroundOptions(source, fit, customFile, dimming, tint, zoom, horizontal,
                vertical, motion, allMenus, loading, vignette, slideshowSeconds, mediaPlaying,
                mediaFps, mediaResolution, value);
    }

    public enum Source {
        THEME, FOREST, AURORA, SUNSET, CUSTOM, PANORAMA, SOLID, GRADIENT, STARS, WAVES, SLIDESHOW,
        CHERRY, TROPICAL, AUTUMN, DESERT, WINTER, VOLCANIC;

        /**
         * Built once when the class is initialized, after the constants exist, keeping declaration
         * order; Stream.toList gives an unmodifiable list.
         */
        private static final List<Source> SCENERY = Arrays.stream(values())
                .filter(Source::scenic).toList();

        /**
         * Locale.ROOT keeps the lowercase id from depending on the default locale, so the ids stay
         * stable on every system.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Matching is exact and case-sensitive: "forest" finds FOREST, but "Forest", a null id or
         * an unknown id all give THEME.
         */
        public static Source fromId(String id) {
            for (Source candidate : values()) {
                if (candidate.id().equals(id)) return candidate;
            }
            return THEME;
        }

        /**
         * Nine constants are scenic; THEME, CUSTOM, PANORAMA, SOLID, GRADIENT, STARS, WAVES and
         * SLIDESHOW are not.
         */
        public boolean scenic() {
            return switch (this) {
                case FOREST, AURORA, SUNSET, CHERRY, TROPICAL, AUTUMN, DESERT, WINTER, VOLCANIC -> true;
                default -> false;
            };
        }

        /**
         * Returns the same shared unmodifiable list on every call.
         */
        public static List<Source> scenery() {
            return SCENERY;
        }
    }

    public enum Fit {
        COVER, CONTAIN, STRETCH, TILE;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Same exact, case-sensitive matching as Source.fromId, with COVER as the fallback.
         */
        public static Fit fromId(String id) {
            for (Fit candidate : values()) {
                if (candidate.id().equals(id)) return candidate;
            }
            return COVER;
        }
    }
}

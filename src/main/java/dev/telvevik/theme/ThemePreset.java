/*
 * Defines seventeen built-in themes, each bundling a Palette, a background Pattern and a
 * ButtonShape. Each theme also supplies suggested background options, click-sound and hover
 * behavior, a loading style and an animation speed, all chosen by switching on the constant. A
 * theme's id is its lowercase constant name; PresetLibrary matches against it when importing, and
 * fromId resolves it back to a theme, falling back to MIDNIGHT. Palette's constructor validates
 * every constant's colors when the enum is initialized, so an out-of-range color would make class
 * initialization fail.
 */
package dev.telvevik.theme;

import dev.telvevik.theme.studio.StudioSettings;

import java.util.Locale;

public enum ThemePreset {
    /**
     * Palette arguments, in order: backgroundTop, backgroundBottom, surface, accent, text, border.
     */
    MIDNIGHT(
            new Palette(0x111B30, 0x060B16, 0x202C42, 0x8AAEFF, 0xEDF2FF, 0x4D6286),
            Pattern.GRID, ButtonShape.CHAMFERED),
    AURORA(
            new Palette(0x102C35, 0x101629, 0x1C3944, 0x83E8D2, 0xE7FFF8, 0x447D80),
            Pattern.BANDS, ButtonShape.CAPSULE),
    CRIMSON(
            new Palette(0x32121E, 0x140A15, 0x482334, 0xF29AA9, 0xFFF0F4, 0x936272),
            Pattern.BANDS, ButtonShape.SLANTED),
    FOREST(
            new Palette(0x172D22, 0x0A1612, 0x293F30, 0xB4D990, 0xF2F8E9, 0x64826A),
            Pattern.LEAVES, ButtonShape.LEAF),
    SANDSTONE(
            new Palette(0xF0E4CB, 0xD0BB98, 0xE1CDAA, 0x75502D, 0x291F17, 0x947D5B),
            Pattern.DUNES, ButtonShape.TICKET),
    RUNIC(
            new Palette(0x242420, 0x0E1215, 0x353630, 0xD6B36A, 0xF4ECD8, 0x8A8062),
            Pattern.RUINS, ButtonShape.RUNIC),
    FRACTURED(
            new Palette(0x251B1B, 0x0E0E12, 0x383033, 0xEF9A58, 0xF4E9E1, 0x8B6D64),
            Pattern.FRACTURES, ButtonShape.BROKEN),
    RAINBOW(
            new Palette(0x191529, 0x080D1C, 0x25263B, 0xE894E6, 0xFAF5FF, 0x806EA6),
            Pattern.RAINBOW, ButtonShape.ROUNDED),
    HIGH_CONTRAST(
            new Palette(0x000000, 0x000000, 0x151515, 0xFFFF55, 0xFFFFFF, 0xFFFFFF),
            Pattern.NONE, ButtonShape.CLASSIC),
    BLOSSOM(
            new Palette(0x34202E, 0x160F1D, 0x513446, 0xF0B7CE, 0xFFF2F6, 0xAC7A91),
            Pattern.PETALS, ButtonShape.ROUNDED),
    TIDAL(
            new Palette(0x102D36, 0x071A24, 0x214550, 0x82DAD6, 0xEBFFFF, 0x598E97),
            Pattern.WAVES, ButtonShape.WAVE),
    AUTUMN(
            new Palette(0x30241E, 0x15100F, 0x4D382C, 0xE8B778, 0xFFF1DA, 0x9D7853),
            Pattern.LEAVES, ButtonShape.TICKET),
    FROST(
            new Palette(0x1C2D42, 0x0E1728, 0x30465F, 0xB9E5F5, 0xF4FBFF, 0x7796AE),
            Pattern.FROST, ButtonShape.HEXAGON),
    CELESTIAL(
            new Palette(0x211B3B, 0x0C1021, 0x34304D, 0xC1B4F0, 0xF5F1FF, 0x8175AC),
            Pattern.STARS, ButtonShape.SHIELD),
    DUNE(
            new Palette(0x202334, 0x0D1220, 0x34384A, 0xD9BC83, 0xFFF4DD, 0x897D67),
            Pattern.DUNES, ButtonShape.CHAMFERED),
    OBSIDIAN(
            new Palette(0x281D30, 0x100E18, 0x322C39, 0xF2AD75, 0xFCEDE2, 0x866978),
            Pattern.FRACTURES, ButtonShape.CHEVRON),
    NEON(
            new Palette(0x0C2432, 0x080D1D, 0x183448, 0x75E0EF, 0xEEFCFF, 0x6685AC),
            Pattern.CIRCUIT, ButtonShape.BRACKET);

    public enum Pattern {NONE, GRID, BANDS, RUINS, FRACTURES, RAINBOW, PETALS, LEAVES, WAVES, FROST, STARS, DUNES, CIRCUIT}

    private final Palette palette;
    private final Pattern pattern;
    private final ButtonShape shape;

    ThemePreset(Palette palette, Pattern pattern, ButtonShape shape) {
        this.palette = palette;
        this.pattern = pattern;
        this.shape = shape;
    }

    public Palette palette() {
        return palette;
    }

    public Pattern pattern() {
        return pattern;
    }

    /**
     * Returns the shape given at construction, and several themes share one, such as BLOSSOM and
     * RAINBOW, which both use ROUNDED.
     */
    public ButtonShape suggestedShape() {
        return shape;
    }

    /** Recommended background scene, dimming and tint for this theme. */
    public BackgroundOptions suggestedBackground() {
        // SANDSTONE, RUNIC, FRACTURED, HIGH_CONTRAST and NEON have no scene of their own and fall
        // through to THEME.
        BackgroundOptions.Source source = switch (this) {
            case MIDNIGHT, CELESTIAL -> BackgroundOptions.Source.STARS;
            case AURORA, RAINBOW -> BackgroundOptions.Source.AURORA;
            case CRIMSON -> BackgroundOptions.Source.SUNSET;
            case FOREST -> BackgroundOptions.Source.FOREST;
            case BLOSSOM -> BackgroundOptions.Source.CHERRY;
            case TIDAL -> BackgroundOptions.Source.TROPICAL;
            case AUTUMN -> BackgroundOptions.Source.AUTUMN;
            case FROST -> BackgroundOptions.Source.WINTER;
            case DUNE -> BackgroundOptions.Source.DESERT;
            case OBSIDIAN -> BackgroundOptions.Source.VOLCANIC;
            default -> BackgroundOptions.Source.THEME;
        };
        // Every theme not listed gets 0, which includes all five THEME-source themes as well as
        // MIDNIGHT and CELESTIAL with their STARS scene.
        int dim = switch (this) {
            case AURORA -> 30;
            case CRIMSON -> 40;
            case FOREST -> 38;
            case RAINBOW -> 45;
            case BLOSSOM -> 36;
            case TIDAL -> 32;
            case AUTUMN -> 33;
            case FROST -> 38;
            case DUNE -> 22;
            case OBSIDIAN -> 28;
            default -> 0;
        };
        // Only five themes get a tint: 5 for AURORA and FROST, and 9 for CRIMSON, BLOSSOM and
        // TIDAL.
        int tint = switch (this) {
            case AURORA, FROST -> 5;
            case CRIMSON, BLOSSOM, TIDAL -> 9;
            default -> 0;
        };
        // Fit.COVER and "background.png" are fixed for every theme. The argument after tint is 104
        // for scenic sources and 100 otherwise, and TIDAL alone gets 40 where the others get 50.
        // The boolean just before the final 30 is false only for HIGH_CONTRAST.
        return new BackgroundOptions(source, BackgroundOptions.Fit.COVER,
                "background.png", dim, tint, source.scenic() ? 104 : 100,
                50, this == TIDAL ? 40 : 50, false,
                true, true, this != HIGH_CONTRAST, 30);
    }

    /** Click sound and hover effect suggested for this theme. */
    public StudioSettings.Behavior suggestedBehavior() {
        // The switch has no default, so it must list all seventeen constants; adding a new
        // constant will not compile until it also gets a case here.
        return switch (this) {
            case MIDNIGHT -> effects("ui.button.click", 65, 95, StudioSettings.Hover.LIFT, 28);
            case AURORA -> effects("block.note_block.chime", 30, 110, StudioSettings.Hover.SWEEP, 32);
            case CRIMSON -> effects("item.book.page_turn", 48, 95, StudioSettings.Hover.SWEEP, 30);
            case FOREST -> effects("block.wooden_button.click_on", 55, 110, StudioSettings.Hover.LIFT, 30);
            case SANDSTONE -> effects("item.book.page_turn", 45, 105, StudioSettings.Hover.GLOW, 35);
            case RUNIC -> effects("block.amethyst_block.hit", 48, 80, StudioSettings.Hover.GLOW, 32);
            case FRACTURED -> effects("block.wooden_button.click_on", 52, 75, StudioSettings.Hover.SWEEP, 25);
            case RAINBOW -> effects("block.note_block.pling", 28, 115, StudioSettings.Hover.ZOOM, 25);
            case HIGH_CONTRAST -> effects("ui.button.click", 75, 100, StudioSettings.Hover.GLOW, 50);
            case BLOSSOM -> effects("block.note_block.chime", 28, 125, StudioSettings.Hover.LIFT, 25);
            case TIDAL -> effects("block.note_block.harp", 32, 105, StudioSettings.Hover.GLOW, 30);
            case AUTUMN -> effects("block.wooden_button.click_on", 48, 90, StudioSettings.Hover.LIFT, 25);
            case FROST -> effects("block.amethyst_block.hit", 32, 130, StudioSettings.Hover.SWEEP, 25);
            case CELESTIAL -> effects("block.note_block.chime", 28, 85, StudioSettings.Hover.ZOOM, 24);
            case DUNE -> effects("item.book.page_turn", 42, 85, StudioSettings.Hover.GLOW, 32);
            case OBSIDIAN -> effects("block.amethyst_block.hit", 40, 70, StudioSettings.Hover.SWEEP, 28);
            case NEON -> effects("block.note_block.pling", 25, 135, StudioSettings.Hover.SWEEP, 30);
        };
    }

    private static StudioSettings.Behavior effects(String sound, int volume, int pitch,
            StudioSettings.Hover hover, int strength) {
        // Sound names are written without a namespace and get "minecraft:" prepended, so
        // "ui.button.click" becomes "minecraft:ui.button.click"; volume, pitch and strength pass
        // through unchanged.
        return new StudioSettings.Behavior("minecraft:" + sound, volume, pitch, hover, strength);
    }

    /** Loading screen style suggested for this theme. */
    public LoadingStyle suggestedLoading() {
        // The eleven themes not listed fall back to CARD.
        return switch (this) {
            case FRACTURED, OBSIDIAN, NEON -> LoadingStyle.SEGMENTED;
            case HIGH_CONTRAST, BLOSSOM, TIDAL -> LoadingStyle.MINIMAL;
            default -> LoadingStyle.CARD;
        };
    }

    public int suggestedSpeed() {
        // Every theme other than the five listed gets 95.
        return switch (this) {
            case RUNIC, CELESTIAL, DUNE -> 85;
            case HIGH_CONTRAST, NEON -> 115;
            default -> 95;
        };
    }

    public String id() {
        // Locale.ROOT keeps the id the same whatever the default locale is; HIGH_CONTRAST, for
        // example, gives "high_contrast".
        return name().toLowerCase(Locale.ROOT);
    }

    public static ThemePreset fromId(String id) {
        // This is a linear search over every constant; an unknown or null id matches nothing and
        // yields MIDNIGHT instead of an error.
        for (ThemePreset theme : values()) if (theme.id().equals(id)) return theme;
        return MIDNIGHT;
    }
}

package dev.telvevik.theme;

/**
 * Immutable theme settings. Every with* copy passes through the compact constructor, so opacity
 * and speed always hold clamped values.
 */
public record ThemeSettings(
        ThemePreset preset,
        ButtonShape buttonShape,
        Palette palette,
        boolean enabled,
        boolean decorations,
        boolean animations,
        boolean reducedMotion,
        boolean containerPanels,
        boolean rainbowAnimated,
        int inWorldOpacity,
        int animationSpeed,
        BackgroundOptions background,
        LoadingStyle loadingStyle
) {

    /** Opacity is a percentage (0 to 100); speed is 25 to 200 percent. */
    public ThemeSettings {
        inWorldOpacity = Numbers.clamp(inWorldOpacity, 0, 100);
        animationSpeed = Numbers.clamp(animationSpeed, 25, 200);
    }

    public static ThemeSettings defaults() {
        ThemePreset preset = ThemePreset.MIDNIGHT;
        return new ThemeSettings(preset, preset.suggestedShape(), preset.palette(), true, true, true,
                false, true, true, 85, 100, BackgroundOptions.defaults(), LoadingStyle.CARD);
    }

    /** Motion plays only with animations on and reduced motion off. */
    public boolean motionEnabled() {
        return animations && !reducedMotion;
    }

    /** A base duration scaled by the speed, so 200 percent halves it and 50 percent doubles it. */
    public double animationMillis(double base) {
        return base * 100.0 / animationSpeed;
    }

    /** Takes the preset's palette and its suggested shape, background, loading style and speed. */
    public ThemeSettings withSuggestedPreset(ThemePreset value) {
        return new ThemeSettings(value, value.suggestedShape(), value.palette(), enabled, decorations,
                animations, reducedMotion, containerPanels, rainbowAnimated, inWorldOpacity,
                value.suggestedSpeed(), value.suggestedBackground(), value.suggestedLoading());
    }

    public ThemeSettings withButtonShape(ButtonShape value) {
        return new ThemeSettings(preset, value, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withColor(ColorRole role, int color) {
        return new ThemeSettings(preset, buttonShape, palette.with(role, color), enabled, decorations,
                animations, reducedMotion, containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed,
                background, loadingStyle);
    }

    public ThemeSettings withEnabled(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, value, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withDecorations(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, value, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withAnimations(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, value, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withReducedMotion(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, value,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withContainerPanels(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                value, rainbowAnimated, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withRainbowAnimated(boolean value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, value, inWorldOpacity, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withOpacity(int value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, value, animationSpeed, background, loadingStyle);
    }

    public ThemeSettings withAnimationSpeed(int value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, value, background, loadingStyle);
    }

    public ThemeSettings withBackground(BackgroundOptions value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, value, loadingStyle);
    }

    public ThemeSettings withLoadingStyle(LoadingStyle value) {
        return new ThemeSettings(preset, buttonShape, palette, enabled, decorations, animations, reducedMotion,
                containerPanels, rainbowAnimated, inWorldOpacity, animationSpeed, background, value);
    }
}

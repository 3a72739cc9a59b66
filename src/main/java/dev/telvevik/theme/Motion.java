/*
 * Static easing helpers that turn elapsed and total milliseconds into weights and opacities, plus
 * alpha scaling for packed ARGB colours.
 */
package dev.telvevik.theme;

public final class Motion {
    private Motion() {
    }

    /** Framerate-independent asymptotic easing. */
    public static float approach(float current, float target, double elapsedMillis, double durationMillis) {
        if (durationMillis <= 0.0) return target;
        // Elapsed time is capped at 100 ms so one long frame cannot jump; elapsed equal to the
        // duration moves about 91% of the way, since 1 − e^−2.4 ≈ 0.91.
        double weight = 1.0 - Math.exp(-Numbers.clamp(elapsedMillis, 0.0, 100.0) * 2.4 / durationMillis);
        return (float) (current + (target - current) * weight);
    }

    /** Single-pulse spring amount in the range 0..1. */
    public static float press(double elapsedMillis, double durationMillis) {
        if (durationMillis <= 0.0 || elapsedMillis < 0.0 || elapsedMillis >= durationMillis) return 0.0F;
        double t = elapsedMillis / durationMillis;
        // sin² is 0 at both ends and peaks at 1 halfway through.
        return (float) Math.pow(Math.sin(Math.PI * t), 2.0);
    }

    public static float fade(double elapsedMillis, double durationMillis) {
        if (durationMillis <= 0.0) return 0.0F;
        float t = (float) Numbers.clamp(elapsedMillis / durationMillis, 0.0, 1.0);
        // Reversed smoothstep: 1 at the start, 0.5 halfway, 0 at the end.
        return 1.0F - t * t * (3.0F - 2.0F * t);
    }

    /** Menu opacity rising from 0.25 to 1.0 over the duration. */
    public static float menuOpacity(double elapsedMillis, double durationMillis) {
        return 0.25F + 0.75F * (1.0F - fade(elapsedMillis, durationMillis));
    }

    /** Multiply the alpha channel, preserving visible text when alpha is entirely omitted. */
    public static int fadeColor(int color, float opacity, boolean text) {
        if (opacity >= 1.0F) return color;
        int alpha = color >>> 24;
        // Text with alpha below 4 is treated as opaque, so 0xFFFFFF at opacity 0.5 gets alpha 128.
        if (text && alpha < 4) alpha = 255;
        int faded = Math.round(alpha * Numbers.clamp(opacity, 0.0F, 1.0F));
        return (faded << 24) | (color & 0x00FFFFFF);
    }
}

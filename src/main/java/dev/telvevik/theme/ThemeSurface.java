package dev.telvevik.theme;

import java.util.ArrayList;
import java.util.List;

/** Decorative pixels a preset's pattern adds to a button face. */
public final class ThemeSurface {
    private ThemeSurface() {}

    /** Position relative to the button's top-left corner, with a 24-bit RGB color. */
    public record Pixel(int x, int y, int rgb) {
    }

    /**
     * The same input always gives the same pixels. Only pixels whose four neighbours are also
     * inside the shape are used, so the outline stays clean.
     */
    public static List<Pixel> details(ThemePreset preset, Palette palette, ButtonShape shape, int width, int height) {
        List<Pixel> pixels = new ArrayList<>();
        if (preset.pattern() == ThemePreset.Pattern.NONE || width < 1 || height < 1) return pixels;
        ButtonGeometry geometry = ButtonGeometry.get(shape, width, height);
        int color = mix(palette.accent(), palette.surface(), 0.55F);
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                if (!marked(preset.pattern(), x, y, width, height)) continue;
                if (!geometry.contains(x, y) || !geometry.contains(x - 1, y) || !geometry.contains(x + 1, y)
                        || !geometry.contains(x, y - 1) || !geometry.contains(x, y + 1)) continue;
                int rgb = preset.pattern() == ThemePreset.Pattern.RAINBOW
                        ? ColorMath.hsv((double) x / width, 0.60, 0.92)
                        : preset.pattern() == ThemePreset.Pattern.STARS ? palette.text() : color;
                pixels.add(new Pixel(x, y, rgb));
            }
        }
        return pixels;
    }

    private static boolean marked(ThemePreset.Pattern pattern, int x, int y, int width, int height) {
        // A fixed hash scatters the sparse patterns the same way on every frame.
        int hash = Math.floorMod(x * 73_856_093 ^ y * 19_349_663, 97);
        return switch (pattern) {
            case NONE -> false;
            case GRID -> x % 12 == 6 && y % 6 == 3;
            case BANDS -> (x + y) % 16 == 0;
            case RUINS -> y % 6 == 0 ? x % 3 != 0 : (x + (y / 6 % 2) * 8) % 16 == 0 && y % 6 < 3;
            case FRACTURES -> x > width / 3 && x < width * 2 / 3 && y == height / 2 + Math.abs(x % 8 - 4) - 2;
            case RAINBOW, STARS -> hash == 0;
            case PETALS -> hash < 2 || Math.floorMod((x - 1) * 73_856_093 ^ y * 19_349_663, 97) == 0
                    || Math.floorMod(x * 73_856_093 ^ (y - 1) * 19_349_663, 97) == 0;
            case LEAVES -> hash < 2 || Math.floorMod((x - 1) * 73_856_093 ^ (y - 1) * 19_349_663, 97) < 2;
            case WAVES -> y == (int) Math.round(height / 2.0 + Math.sin(x / 4.0) * height / 5.0);
            case FROST -> (x + y) % 10 == 0 && y % 3 == 0 || (x - y + height * 10) % 10 == 0 && y % 3 == 0;
            case DUNES -> y == (int) Math.round(height * 0.7 + Math.sin(x / 9.0) * 2.0);
            case CIRCUIT -> y == height / 3 && x % 24 < 14 || x % 24 == 13 && y > height / 3 && y <= height / 3 + 4;
        };
    }

    private static int mix(int from, int to, float amount) {
        int r = Math.round((from >> 16 & 0xFF) * (1 - amount) + (to >> 16 & 0xFF) * amount);
        int g = Math.round((from >> 8 & 0xFF) * (1 - amount) + (to >> 8 & 0xFF) * amount);
        int b = Math.round((from & 0xFF) * (1 - amount) + (to & 0xFF) * amount);
        return r << 16 | g << 8 | b;
    }
}

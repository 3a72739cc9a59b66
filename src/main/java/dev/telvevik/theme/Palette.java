/*
 * Holds six 24-bit RGB colors, one per ColorRole, with lookup by role, copy with one role changed,
 * and hex text conversion; every construction, including through with, rejects values outside 0 to
 * 0xFFFFFF.
 */
package dev.telvevik.theme;

import java.util.Locale;

public record Palette(int backgroundTop, int backgroundBottom, int surface, int accent, int text, int border) {
    public Palette {
        for (int color : new int[] {backgroundTop, backgroundBottom, surface, accent, text, border}) {
            if (color < 0 || color > 0xFFFFFF) throw new IllegalArgumentException("Expected a 24-bit RGB color");
        }
    }

    public int get(ColorRole role) {
        return switch (role) {
            case BACKGROUND_TOP -> backgroundTop;
            case BACKGROUND_BOTTOM -> backgroundBottom;
            case SURFACE -> surface;
            case ACCENT -> accent;
            case TEXT -> text;
            case BORDER -> border;
        };
    }

    /**
     * Rebuilds the record, swapping only the component for role, so the constructor check runs
     * again on the new color.
     */
    public Palette with(ColorRole role, int color) {
        return new Palette(
                role == ColorRole.BACKGROUND_TOP ? color : backgroundTop,
                role == ColorRole.BACKGROUND_BOTTOM ? color : backgroundBottom,
                role == ColorRole.SURFACE ? color : surface,
                role == ColorRole.ACCENT ? color : accent,
                role == ColorRole.TEXT ? color : text,
                role == ColorRole.BORDER ? color : border);
    }

    public static String hex(int color) {
        // Zero-pads to six uppercase digits, so 0x0A becomes "#00000A".
        return String.format(java.util.Locale.ROOT, "#%06X", color);
    }

    public static int parseHex(String value) {
        if (value == null || !value.matches("#?[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Use six hexadecimal digits, optionally prefixed with #");
        }
        // The regex has already limited the input to six digits, so the result cannot overflow or
        // go negative; "8aaeff" gives 0x8AAEFF.
        return Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16);
    }
}

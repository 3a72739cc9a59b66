/*
 * Recolors grey texture pixels by brightness onto gradients between Palette colors, reading and
 * writing each pixel in ABGR byte order.
 */
package dev.telvevik.theme;

public final class TextureColors {
    private TextureColors() {}

    /** Maps near-grey pixels onto the palette by brightness; other pixels are kept. */
    public static int recolor(int abgr, Palette palette) {
        int r = abgr & 0xFF;
        int g = (abgr >>> 8) & 0xFF;
        int b = (abgr >>> 16) & 0xFF;
        // Fully transparent pixels, and any pixel whose channels differ by more than 12, are
        // returned unchanged.
        if ((abgr >>> 24) == 0 || Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 12) return abgr;
        int grey = (r + g + b) / 3;
        int rgb;
        // Brightness falls into one of four bands; for example, grey 127 lands in the second band
        // with t=(127-80)/95≈0.49.
        if (grey < 80) rgb = blend(palette.backgroundBottom(), palette.border(), grey / 160f);
        else if (grey < 175) rgb = blend(palette.backgroundBottom(), palette.surface(), (grey - 80) / 95f);
        else if (grey < 220) rgb = blend(palette.surface(), palette.border(), (grey - 175) / 135f);
        else rgb = blend(palette.border(), palette.text(), (grey - 220) / 100f);
        // blend returns 0xRRGGBB, so red and blue are swapped back into ABGR order while the
        // original alpha is kept.
        return (abgr & 0xFF000000) | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >>> 16) & 0xFF);
    }

    private static int blend(int a, int b, float t) {
        int r = Math.round(((a >>> 16) & 0xFF) * (1 - t) + ((b >>> 16) & 0xFF) * t);
        int g = Math.round(((a >>> 8) & 0xFF) * (1 - t) + ((b >>> 8) & 0xFF) * t);
        int blue = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | blue;
    }
}

package dev.telvevik.theme;

public final class ColorMath {
    private ColorMath() {
    }

    /** Hue, saturation and value of a 24-bit RGB color, each in 0..1. */
    public static double[] toHsv(int rgb) {
        double r = (rgb >> 16 & 0xFF) / 255.0;
        double g = (rgb >> 8 & 0xFF) / 255.0;
        double b = (rgb & 0xFF) / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double delta = max - Math.min(r, Math.min(g, b));
        double hue = 0.0;
        if (delta > 0) {
            if (max == r) hue = ((g - b) / delta) / 6.0;
            else if (max == g) hue = ((b - r) / delta + 2.0) / 6.0;
            else hue = ((r - g) / delta + 4.0) / 6.0;
            if (hue < 0) hue += 1.0;
        }
        return new double[] {hue, max > 0 ? delta / max : 0.0, max};
    }

    /** A 24-bit RGB color; the hue wraps, so 1.25 gives the same color as 0.25. */
    public static int hsv(double hue, double saturation, double value) {
        double h = (hue - Math.floor(hue)) * 6.0;
        double s = Numbers.clamp(saturation, 0.0, 1.0);
        double v = Numbers.clamp(value, 0.0, 1.0);
        int sector = (int) h % 6;
        double f = h - Math.floor(h);
        double p = v * (1 - s);
        double q = v * (1 - s * f);
        double t = v * (1 - s * (1 - f));
        double[] rgb = switch (sector) {
            case 0 -> new double[] {v, t, p};
            case 1 -> new double[] {q, v, p};
            case 2 -> new double[] {p, v, t};
            case 3 -> new double[] {p, q, v};
            case 4 -> new double[] {t, p, v};
            default -> new double[] {v, p, q};
        };
        return (int) Math.round(rgb[0] * 255) << 16 | (int) Math.round(rgb[1] * 255) << 8 | (int) Math.round(rgb[2] * 255);
    }
}

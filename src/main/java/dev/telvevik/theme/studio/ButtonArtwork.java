package dev.telvevik.theme.studio;

import dev.telvevik.theme.ButtonGeometry;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSurface;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

/**
 * Draws a button design into a picture and answers hit tests against the same outline: the
 * design's shape (or the theme's), or its scissors outline, minus its scissors cuts.
 */
public final class ButtonArtwork {
    private ButtonArtwork() {}

    /**
     * Coordinates are pixels from the top-left corner. Outside the width and height nothing
     * counts as inside.
     */
    public static boolean contains(StudioSettings.Design design, ButtonShape shape, int width, int height, double x, double y) {
        if (width < 1 || height < 1 || x < 0 || y < 0 || x >= width || y >= height) return false;
        double u = x / width, v = y / height;
        boolean inside = design.outline() != null ? design.outline().contains(u, v)
                : ButtonGeometry.get(design.shape() == null ? shape : design.shape(), width, height).contains(x, y);
        if (!inside) return false;
        for (StudioSettings.Polygon cut : design.cuts()) {
            if (cut.contains(u, v)) return false;
        }
        return true;
    }

    /**
     * Left and right pixel of the label area. A plain shape keeps its text inset on both sides.
     * With scissors the area is the widest run of inside pixels on the middle row, less 2 pixels
     * on each side, or {0, 0} when that row is empty.
     */
    public static int[] labelSpan(StudioSettings.Design design, ButtonShape shape, int width, int height) {
        if (width < 1 || height < 1) return new int[] {0, 0};
        if (design.outline() == null && design.cuts().isEmpty()) {
            int inset = ButtonGeometry.get(design.shape() == null ? shape : design.shape(), width, height).textInset();
            return inset * 2 >= width ? new int[] {0, width} : new int[] {inset, width - inset};
        }
        int row = height / 2, best = 0, left = 0, right = 0;
        for (int x = 0; x < width;) {
            if (!contains(design, shape, width, height, x + 0.5, row + 0.5)) { x++; continue; }
            int start = x;
            while (x < width && contains(design, shape, width, height, x + 0.5, row + 0.5)) x++;
            if (x - start > best) { best = x - start; left = start; right = x; }
        }
        return best > 4 ? new int[] {left + 2, right - 2} : new int[] {left, right};
    }

    /**
     * Pixels outside the outline stay transparent. Inside, the edge takes the border colour (the
     * accent when hovered) and the rest a gradient from the surface down toward the background.
     * A texture image covers the button; theme decorations are added only without one. Paint
     * strokes lie on top, and eraser strokes remove paint, not the button beneath.
     */
    public static BufferedImage render(StudioSettings.Design design, ButtonShape shape, Palette palette,
                                       int width, int height, boolean hover, BufferedImage image,
                                       ThemePreset preset, boolean decorations) {
        ButtonShape actual = design.shape() == null ? shape : design.shape();
        Palette colors = design.palette(palette);
        boolean[][] mask = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) mask[y][x] = contains(design, shape, width, height, x + 0.5, y + 0.5);
        }
        float amount = hover ? 1 : 0;
        int surface = mix(colors.surface(), colors.accent(), 0.28F * amount);
        int bottom = mix(surface, colors.backgroundBottom(), 0.23F);
        int border = mix(colors.border(), colors.accent(), amount);

        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            int fill = mix(surface, bottom, (float) y / height);
            for (int x = 0; x < width; x++) {
                if (mask[y][x]) out.setRGB(x, y, 0xFF000000 | (edge(mask, x, y) ? border : fill));
            }
        }
        if (image != null) {
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            // Hovering frames the image in the accent colour.
            if (hover) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) if (mask[y][x] && edge(mask, x, y)) out.setRGB(x, y, 0xFF000000 | border);
                }
            }
        } else if (decorations) {
            for (ThemeSurface.Pixel pixel : ThemeSurface.details(preset, colors, actual, width, height)) {
                if (pixel.x() >= 0 && pixel.y() >= 0 && pixel.x() < width && pixel.y() < height && mask[pixel.y()][pixel.x()]) {
                    out.setRGB(pixel.x(), pixel.y(), 0xFF000000 | mix(pixel.rgb(), colors.accent(), amount * 0.15F));
                }
            }
        }
        if (!design.paint().isEmpty()) {
            BufferedImage paint = paint(design, width, height);
            Graphics2D g = out.createGraphics();
            g.drawImage(paint, 0, 0, null);
            g.dispose();
        }
        // Clears what the image or paint put outside the outline.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) if (!mask[y][x]) out.setRGB(x, y, 0);
        }
        return out;
    }

    /**
     * Strokes in order on a layer of their own. The brush diameter is the stroke size times the
     * shorter side; a stroke keeps one opacity where it crosses itself.
     */
    private static BufferedImage paint(StudioSettings.Design design, int width, int height) {
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (StudioSettings.Stroke stroke : design.paint()) {
            float alpha = stroke.opacity() / 100F;
            if (stroke.eraser()) {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, alpha));
                g.setColor(Color.BLACK);
            } else {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g.setColor(new Color(stroke.rgb()));
            }
            double size = Math.max(1, stroke.size() * Math.min(width, height));
            var first = stroke.points().get(0);
            if (stroke.points().size() == 1) {
                g.fill(new Ellipse2D.Double(first.x() * width - size / 2, first.y() * height - size / 2, size, size));
                continue;
            }
            Path2D.Double path = new Path2D.Double();
            path.moveTo(first.x() * width, first.y() * height);
            for (var point : stroke.points().subList(1, stroke.points().size())) path.lineTo(point.x() * width, point.y() * height);
            g.setStroke(new BasicStroke((float) size, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(path);
        }
        g.dispose();
        return layer;
    }

    /** An inside pixel with an outside (or missing) neighbour on any of its four sides. */
    private static boolean edge(boolean[][] mask, int x, int y) {
        return y == 0 || x == 0 || y == mask.length - 1 || x == mask[y].length - 1
                || !mask[y - 1][x] || !mask[y + 1][x] || !mask[y][x - 1] || !mask[y][x + 1];
    }

    /** Weight 0 gives the first colour and 1 the second; both are 0xRRGGBB. */
    private static int mix(int first, int second, float weight) {
        int r = Math.round(((first >> 16) & 0xFF) * (1 - weight) + ((second >> 16) & 0xFF) * weight);
        int g = Math.round(((first >> 8) & 0xFF) * (1 - weight) + ((second >> 8) & 0xFF) * weight);
        int b = Math.round((first & 0xFF) * (1 - weight) + (second & 0xFF) * weight);
        return (r << 16) | (g << 8) | b;
    }
}

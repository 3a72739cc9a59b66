package dev.telvevik.theme.studio;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

/** Flattens a background canvas and its image layers into one picture. */
public final class ImageComposer {
    /** Gives the picture for a layer source such as "file:sky.png" or "builtin:forest". */
    @FunctionalInterface
    public interface Loader {
        BufferedImage load(String source) throws IOException;
    }

    private ImageComposer() {}

    /**
     * Fills the canvas colour, then draws the layers in list order, so later layers lie on top.
     * Each layer's crop (fractions of its picture) is stretched over its box (fractions of the
     * canvas), turned about the box centre, mirrored and faded by its opacity.
     */
    public static BufferedImage compose(StudioSettings.Canvas canvas, Loader loader) throws IOException {
        int width = canvas.width(), height = canvas.height();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setColor(new Color(canvas.rgb()));
            g.fillRect(0, 0, width, height);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            for (StudioSettings.ImageLayer layer : canvas.layers()) {
                if (layer.opacity() == 0) continue;
                BufferedImage image = loader.load(layer.source());
                int sx = (int) Math.round(layer.cropX() * image.getWidth());
                int sy = (int) Math.round(layer.cropY() * image.getHeight());
                int sw = Math.max(1, (int) Math.round(layer.cropWidth() * image.getWidth()));
                int sh = Math.max(1, (int) Math.round(layer.cropHeight() * image.getHeight()));
                sw = Math.min(sw, image.getWidth() - sx);
                sh = Math.min(sh, image.getHeight() - sy);
                if (sw < 1 || sh < 1) continue;
                double w = layer.width() * width, h = layer.height() * height;
                Graphics2D layerGraphics = (Graphics2D) g.create();
                try {
                    layerGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layer.opacity() / 100F));
                    layerGraphics.translate(layer.x() * width + w / 2, layer.y() * height + h / 2);
                    layerGraphics.rotate(Math.toRadians(layer.rotation()));
                    layerGraphics.scale(layer.flipX() ? -w : w, layer.flipY() ? -h : h);
                    // One unit square centred on the origin, filled by the cropped region.
                    layerGraphics.translate(-0.5, -0.5);
                    layerGraphics.scale(1.0 / sw, 1.0 / sh);
                    layerGraphics.drawImage(image.getSubimage(sx, sy, sw, sh), 0, 0, null);
                } finally {
                    layerGraphics.dispose();
                }
            }
        } finally {
            g.dispose();
        }
        return out;
    }
}

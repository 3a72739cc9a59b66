// Stand-in renderer: software raster behind the stand-in GuiGraphicsExtractor.
package net.minecraft.client.gui.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2fc;

/** Draws GUI primitives into an ARGB image; GUI coordinates go through the pose, then the GUI scale. */
public final class Raster {
    public static final int LINE_HEIGHT = 9;
    /**
     * Glyphs come from an AWT font rather than Minecraft's bitmap font, so text shapes and widths
     * differ from the game's.
     */
    private static final Font FONT = new Font("DejaVu Sans", Font.PLAIN, 1).deriveFont(9.5f);
    private static final FontRenderContext METRICS = new FontRenderContext(null, false, true);
    private static final float BASELINE = 7.0f;
    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    private final int guiWidth;
    private final int guiHeight;
    private final int scale;
    private final BufferedImage image;
    private final int[] pixels;
    private final Graphics2D graphics;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** Colour of one pixel, given the pixel centre in the draw's local (GUI) coordinates. */
    private interface Shader {
        int at(float x, float y);
    }

    public Raster(int guiWidth, int guiHeight, int scale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = scale;
        this.image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setFont(FONT);
        scissors.push(new int[] {0, 0, image.getWidth(), image.getHeight()});
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public int scale() {
        return scale;
    }

    public void clear(int argb) {
        Arrays.fill(pixels, argb);
    }

    public void fill(Matrix3x2fc pose, float x0, float y0, float x1, float y1, int argb) {
        if (argb >>> 24 == 0) return;
        if (pose.m01() == 0 && pose.m10() == 0 && argb >>> 24 == 0xFF) {
            // Axis-aligned and opaque: whole rows of one colour, same pixel-centre rule as the general path.
            int[] clip = scissors.peek();
            int left = Math.max(clip[0], edge(pose.m00() * x0 + pose.m20(), pose.m00() * x1 + pose.m20(), true));
            int right = Math.min(clip[2], edge(pose.m00() * x0 + pose.m20(), pose.m00() * x1 + pose.m20(), false));
            int top = Math.max(clip[1], edge(pose.m11() * y0 + pose.m21(), pose.m11() * y1 + pose.m21(), true));
            int bottom = Math.min(clip[3], edge(pose.m11() * y0 + pose.m21(), pose.m11() * y1 + pose.m21(), false));
            for (int py = top; py < bottom && left < right; py++) {
                Arrays.fill(pixels, py * image.getWidth() + left, py * image.getWidth() + right, argb);
            }
            return;
        }
        draw(pose, x0, y0, x1, y1, (x, y) -> argb);
    }

    public void gradient(Matrix3x2fc pose, float x0, float y0, float x1, float y1, int argbTop, int argbBottom) {
        if ((argbTop | argbBottom) >>> 24 == 0) return;
        int[] ramp = new int[257];
        for (int i = 0; i <= 256; i++) {
            ramp[i] = lerp(argbTop, argbBottom, i / 256f);
        }
        draw(pose, x0, y0, x1, y1, (x, y) -> ramp[Math.clamp((int) ((y - y0) / (y1 - y0) * 256 + 0.5f), 0, 256)]);
    }

    public void blit(Matrix3x2fc pose, BufferedImage src, float x, float y, float width, float height,
                     float u0, float v0, float u1, float v1, int tintArgb) {
        if (tintArgb >>> 24 == 0 || width == 0 || height == 0) return;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] texels = src.getType() == BufferedImage.TYPE_INT_ARGB && src.getRaster().getParent() == null
                ? ((DataBufferInt) src.getRaster().getDataBuffer()).getData()
                : src.getRGB(0, 0, w, h, null, 0, w);
        draw(pose, x, y, x + width, y + height, (px, py) -> {
            float u = u0 + (px - x) / width * (u1 - u0);
            float v = v0 + (py - y) / height * (v1 - v0);
            int sx = Math.clamp((long) Math.floor(u * w), 0, w - 1);
            int sy = Math.clamp((long) Math.floor(v * h), 0, h - 1);
            return tintArgb == 0xFFFFFFFF ? texels[sy * w + sx] : multiply(texels[sy * w + sx], tintArgb);
        });
    }

    public void text(Matrix3x2fc pose, String text, float x, float y, int argb, boolean shadow) {
        if (argb >>> 24 == 0 || text.isEmpty()) return;
        int[] clip = scissors.peek();
        graphics.setTransform(new AffineTransform());
        graphics.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        graphics.setTransform(new AffineTransform(pose.m00() * scale, pose.m01() * scale, pose.m10() * scale,
                pose.m11() * scale, pose.m20() * scale, pose.m21() * scale));
        if (shadow) {
            int rgb = argb >> 2 & 0x3F3F3F;
            graphics.setColor(new Color(argb & 0xFF000000 | rgb, true));
            graphics.drawString(text, x + 1, y + 1 + BASELINE);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + BASELINE);
    }

    public static int width(String text) {
        return text.isEmpty() ? 0 : (int) Math.ceil(FONT.getStringBounds(text, METRICS).getWidth());
    }

    public void pushScissor(Matrix3x2fc pose, int x0, int y0, int x1, int y1) {
        float[] box = bounds(pose, x0, y0, x1, y1);
        int[] top = scissors.peek();
        int left = Math.max(top[0], Math.round(box[0]));
        int upper = Math.max(top[1], Math.round(box[1]));
        scissors.push(new int[] {left, upper,
                Math.max(left, Math.min(top[2], Math.round(box[2]))), Math.max(upper, Math.min(top[3], Math.round(box[3])))});
    }

    public void popScissor() {
        scissors.pop();
    }

    public Path screenshot(Path folder) throws IOException {
        Files.createDirectories(folder);
        String name = NAME.format(LocalDateTime.now());
        Path file = folder.resolve(name + ".png");
        // A name already taken gets _1, _2 and so on here, while Minecraft's screenshot naming
        // starts its suffixes at _2.
        for (int i = 1; Files.exists(file); i++) {
            file = folder.resolve(name + "_" + i + ".png");
        }
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    /** Shades every device pixel whose centre maps back inside the local rectangle, within the scissor. */
    private void draw(Matrix3x2fc pose, float x0, float y0, float x1, float y1, Shader shader) {
        float a = pose.m00() * scale, b = pose.m01() * scale, c = pose.m10() * scale, d = pose.m11() * scale;
        float e = pose.m20() * scale, f = pose.m21() * scale;
        float det = a * d - b * c;
        if (det == 0) return;
        float minX = Math.min(x0, x1), maxX = Math.max(x0, x1), minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        float[] box = bounds(pose, minX, minY, maxX, maxY);
        int[] clip = scissors.peek();
        int left = Math.max(clip[0], (int) Math.floor(box[0]));
        int top = Math.max(clip[1], (int) Math.floor(box[1]));
        int right = Math.min(clip[2], (int) Math.ceil(box[2]));
        int bottom = Math.min(clip[3], (int) Math.ceil(box[3]));
        int stride = image.getWidth();
        float ia = d / det, ib = -b / det, ic = -c / det, id = a / det;
        for (int py = top; py < bottom; py++) {
            float dy = py + 0.5f - f;
            for (int px = left; px < right; px++) {
                float dx = px + 0.5f - e;
                float lx = ia * dx + ic * dy;
                float ly = ib * dx + id * dy;
                if (lx >= minX && lx < maxX && ly >= minY && ly < maxY) {
                    blend(py * stride + px, shader.at(lx, ly));
                }
            }
        }
    }

    /** Device-space bounding box {minX, minY, maxX, maxY} of a local rectangle. */
    private float[] bounds(Matrix3x2fc pose, float x0, float y0, float x1, float y1) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < 4; i++) {
            float x = (i & 1) == 0 ? x0 : x1;
            float y = (i & 2) == 0 ? y0 : y1;
            float dx = (pose.m00() * x + pose.m10() * y + pose.m20()) * scale;
            float dy = (pose.m01() * x + pose.m11() * y + pose.m21()) * scale;
            box[0] = Math.min(box[0], dx);
            box[1] = Math.min(box[1], dy);
            box[2] = Math.max(box[2], dx);
            box[3] = Math.max(box[3], dy);
        }
        return box;
    }

    /** First (start) or one past the last (end) device pixel whose centre lies in [min(p, q), max(p, q)). */
    private int edge(float p, float q, boolean start) {
        return (int) Math.ceil((start ? Math.min(p, q) : Math.max(p, q)) * scale - 0.5f);
    }

    /** Source-over of a non-premultiplied colour onto the pixel at index i. */
    private void blend(int i, int src) {
        int sa = src >>> 24;
        if (sa == 0) return;
        if (sa == 0xFF) {
            pixels[i] = src;
            return;
        }
        int dst = pixels[i];
        if (dst >>> 24 == 0xFF) {
            // Opaque backdrop (the usual case): no division by the output alpha.
            // Both channel lanes divided by 255 with rounding: (t + (t >> 8)) >> 8 per lane.
            int rb = (src & 0xFF00FF) * sa + (dst & 0xFF00FF) * (255 - sa) + 0x800080;
            int g = (src & 0xFF00) * sa + (dst & 0xFF00) * (255 - sa) + 0x8000;
            pixels[i] = 0xFF000000 | (rb + (rb >>> 8 & 0xFF00FF)) >>> 8 & 0xFF00FF | (g + (g >>> 8 & 0xFF00)) >>> 8 & 0xFF00;
            return;
        }
        int da = (dst >>> 24) * (255 - sa) / 255;
        int oa = sa + da;
        int r = ((src >> 16 & 0xFF) * sa + (dst >> 16 & 0xFF) * da) / oa;
        int g = ((src >> 8 & 0xFF) * sa + (dst >> 8 & 0xFF) * da) / oa;
        int b = ((src & 0xFF) * sa + (dst & 0xFF) * da) / oa;
        pixels[i] = oa << 24 | r << 16 | g << 8 | b;
    }

    private static int lerp(int from, int to, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int p = from >>> shift & 0xFF;
            int q = to >>> shift & 0xFF;
            out |= Math.round(p + (q - p) * t) << shift;
        }
        return out;
    }

    private static int multiply(int argb, int tint) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            out |= ((argb >>> shift & 0xFF) * (tint >>> shift & 0xFF) + 127) / 255 << shift;
        }
        return out;
    }
}

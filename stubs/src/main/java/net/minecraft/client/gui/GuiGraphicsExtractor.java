// Stand-in for Minecraft's GuiGraphicsExtractor: GUI draw calls, painted by the software Raster.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.Raster;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final Raster raster;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private List<String> tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(Minecraft minecraft, Raster raster) {
        this.minecraft = minecraft;
        this.raster = raster;
    }

    public int guiWidth() { return raster.guiWidth(); }
    public int guiHeight() { return raster.guiHeight(); }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        raster.fill(pose, Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY), color);
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int top, int bottom) {
        raster.gradient(pose, minX, minY, maxX, maxY, top, bottom);
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    /** Colours with zero alpha draw nothing. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 != 0) { raster.text(pose, text, x, y, color, shadow); }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Vector2f min = pose.transformPosition(minX, minY, new Vector2f());
        Vector2f max = pose.transformPosition(maxX, maxY, new Vector2f());
        int[] area = {(int) Math.min(min.x, max.x), (int) Math.min(min.y, max.y), (int) Math.max(min.x, max.x), (int) Math.max(min.y, max.y)};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]), Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
        raster.pushScissor(pose, minX, minY, maxX, maxY);
    }

    public void disableScissor() {
        scissors.pop();
        raster.popScissor();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] area = scissors.peek();
        return area == null || x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        // The pipeline argument is ignored: every blit is painted the same way by the software
        // raster.
        raster.blit(pose, minecraft.getTextureManager().image(texture), x, y, width, height, u / textureWidth,
                v / textureHeight, (u + uWidth) / textureWidth, (v + vHeight) / textureHeight, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    /**
     * Sprites are read from textures/gui/sprites/; one drawn at another size keeps a 2-pixel border
     * and stretches its middle (nine-slice).
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        // Minecraft takes a GUI sprite from an atlas and its scaling (stretch, tile, or nine-slice
        // with its own border) from metadata. Here each sprite is its own PNG. Any resized sprite
        // is nine-sliced with a fixed 2-pixel border, except that an image under 5 pixels, or a
        // target under 4, is stretched whole.
        BufferedImage image = minecraft.getTextureManager().image(Identifier.fromNamespaceAndPath(sprite.getNamespace(),
                "textures/gui/sprites/" + sprite.getPath() + ".png"));
        int iw = image.getWidth();
        int ih = image.getHeight();
        if (width == iw && height == ih || width < 4 || height < 4 || iw < 5 || ih < 5) {
            raster.blit(pose, image, x, y, width, height, 0, 0, 1, 1, color);
            return;
        }
        int[] xs = {0, 2, width - 2, width};
        int[] ys = {0, 2, height - 2, height};
        int[] us = {0, 2, iw - 2, iw};
        int[] vs = {0, 2, ih - 2, ih};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                raster.blit(pose, image, x + xs[i], y + ys[j], xs[i + 1] - xs[i], ys[j + 1] - ys[j], us[i] / (float) iw,
                        vs[j] / (float) ih, us[i + 1] / (float) iw, vs[j + 1] / (float) ih, color);
            }
        }
    }

    public void setTooltipForNextFrame(Font font, List<String> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws what was deferred to the end of the frame: the tooltip. */
    public void extractDeferredElements() {
        if (tooltip == null || tooltip.isEmpty()) { return; }
        Font font = minecraft.font;
        int width = tooltip.stream().mapToInt(font::width).max().orElse(0);
        int height = tooltip.size() == 1 ? 8 : tooltip.size() * 10;
        int x = Math.max(4, Math.min(tooltipX + 12, guiWidth() - width - 4));
        int y = Math.max(4, Math.min(tooltipY - 12, guiHeight() - height - 4));
        TooltipRenderUtil.extractTooltipBackground(this, x, y, width, height, null);
        for (int i = 0; i < tooltip.size(); i++) {
            text(font, tooltip.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
        tooltip = null;
    }
}

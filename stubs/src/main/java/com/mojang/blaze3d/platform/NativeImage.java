// Stand-in for Mojang's NativeImage: an ARGB pixel buffer kept on the heap.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * useCalloc is ignored; Mojang's NativeImage allocates native memory with it, this one a heap
     * BufferedImage.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage read = ImageIO.read(input);
        if (read == null) { throw new IOException("Not an image"); }
        NativeImage result = new NativeImage(read.getWidth(), read.getHeight(), false);
        result.image.getGraphics().drawImage(read, 0, 0, null);
        return result;
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    public int getPixel(int x, int y) { return image.getRGB(x, y); }
    public void setPixel(int x, int y, int argb) { image.setRGB(x, y, argb); }

    public void setPixelABGR(int x, int y, int abgr) {
        image.setRGB(x, y, abgr & 0xFF00FF00 | (abgr >>> 16 & 0xFF) | (abgr & 0xFF) << 16);
    }

    /** The pixels as an image, for the software renderer. */
    public BufferedImage image() { return image; }

    /**
     * Empty, unlike Mojang's, which frees that memory.
     */
    @Override
    public void close() {
    }
}

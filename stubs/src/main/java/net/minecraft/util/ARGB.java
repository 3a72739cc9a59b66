// Stand-in for Minecraft's ARGB: packed colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int white(float alpha) { return Math.round(Math.max(0, Math.min(1, alpha)) * 255F) << 24 | 0xFFFFFF; }
    public static int color(int alpha, int rgb) { return alpha << 24 | rgb & 0xFFFFFF; }
}

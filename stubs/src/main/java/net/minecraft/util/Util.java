// Stand-in for Minecraft's Util: the monotonic clock.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}

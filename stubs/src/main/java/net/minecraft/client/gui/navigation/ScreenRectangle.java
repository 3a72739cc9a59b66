// Stand-in for Minecraft's ScreenRectangle: a widget's area on screen.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}

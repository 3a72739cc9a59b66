// Stand-in for Minecraft's MouseButtonEvent: a mouse button at a GUI position, with the held modifiers.
package net.minecraft.client.input;

import static org.lwjgl.glfw.GLFW.*;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() { return (modifiers & GLFW_MOD_SHIFT) != 0; }
    public boolean hasControlDown() { return (modifiers & GLFW_MOD_CONTROL) != 0; }
}

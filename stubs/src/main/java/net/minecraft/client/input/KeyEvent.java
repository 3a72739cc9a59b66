// Stand-in for Minecraft's KeyEvent: a key press with its GLFW key code and modifiers.
package net.minecraft.client.input;

import static org.lwjgl.glfw.GLFW.*;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() { return (modifiers & GLFW_MOD_SHIFT) != 0; }
    /**
     * This always tests the Control bit; Minecraft tests Command instead on macOS.
     */
    public boolean hasControlDown() { return (modifiers & GLFW_MOD_CONTROL) != 0; }
    public boolean isEscape() { return key == GLFW_KEY_ESCAPE; }
    public boolean isSelection() { return key == GLFW_KEY_SPACE || key == GLFW_KEY_ENTER || key == GLFW_KEY_KP_ENTER; }
    public boolean isLeft() { return key == GLFW_KEY_LEFT; }
    public boolean isRight() { return key == GLFW_KEY_RIGHT; }
    public boolean isUp() { return key == GLFW_KEY_UP; }
    public boolean isDown() { return key == GLFW_KEY_DOWN; }
}

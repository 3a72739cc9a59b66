// Stand-in for Minecraft's Options: key mappings and the two settings the options screen edits.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import static org.lwjgl.glfw.GLFW.*;

public class Options {
    public final KeyMapping keyInventory = key("key.inventory", GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyChat = key("key.chat", GLFW_KEY_T, KeyMapping.Category.MULTIPLAYER);
    /**
     * Minecraft's Options has no key.standin mappings; these six, which the tick uses to open
     * screens or switch dimension, exist only in this stub.
     */
    public final KeyMapping keyChest = key("key.standin.chest", GLFW_KEY_C, KeyMapping.Category.MISC);
    public final KeyMapping keyBarrel = key("key.standin.barrel", GLFW_KEY_B, KeyMapping.Category.MISC);
    public final KeyMapping keyEnderChest = key("key.standin.ender_chest", GLFW_KEY_X, KeyMapping.Category.MISC);
    public final KeyMapping keyCreative = key("key.standin.creative", GLFW_KEY_G, KeyMapping.Category.MISC);
    public final KeyMapping keyNether = key("key.standin.nether_portal", GLFW_KEY_P, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyEnd = key("key.standin.end_portal", GLFW_KEY_O, KeyMapping.Category.MOVEMENT);
    public KeyMapping[] keyMappings = {keyInventory, keyChat, keyChest, keyBarrel, keyEnderChest, keyCreative, keyNether, keyEnd};
    public int fov = 70;
    public boolean autoJump;

    private static KeyMapping key(String name, int key, KeyMapping.Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, key, category);
    }
}

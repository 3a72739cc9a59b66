// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game's options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Fabric API queues mappings until options exist; this appends to live options
        // immediately.
        Options options = Minecraft.getInstance().options;
        if (Arrays.stream(options.keyMappings).anyMatch(existing -> existing.getName().equals(mapping.getName()))) {
            throw new IllegalArgumentException("Key mapping '" + mapping.getName() + "' is already registered");
        }
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = mapping;
        return mapping;
    }
}

// Stand-in for Minecraft's NarrationElementOutput: collects what an element tells the narrator.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component text);
}

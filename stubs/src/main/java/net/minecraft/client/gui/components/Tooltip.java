// Stand-in for Minecraft's Tooltip: the text shown over a hovered widget, wrapped to 170 pixels.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }
    public static Tooltip create(Component message) { return new Tooltip(message); }
    public List<String> lines(Font font) { return font.split(message.getString(), 170); }
}

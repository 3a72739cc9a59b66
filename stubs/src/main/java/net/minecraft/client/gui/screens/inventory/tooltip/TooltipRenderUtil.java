// Stand-in for Minecraft's TooltipRenderUtil: the dark tooltip box with its purple frame.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {
    }

    /** style names a tooltip look of its own; the stand-in has only the default one. */
    public static void extractTooltipBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Identifier style) {
        int background = 0xF0100010;
        int top = 0x505000FF;
        int bottom = 0x5028007F;
        graphics.fill(x - 3, y - 4, x + width + 3, y - 3, background);
        graphics.fill(x - 3, y + height + 3, x + width + 3, y + height + 4, background);
        graphics.fill(x - 3, y - 3, x + width + 3, y + height + 3, background);
        graphics.fill(x - 4, y - 3, x - 3, y + height + 3, background);
        graphics.fill(x + width + 3, y - 3, x + width + 4, y + height + 3, background);
        graphics.fillGradient(x - 3, y - 2, x - 2, y + height + 2, top, bottom);
        graphics.fillGradient(x + width + 2, y - 2, x + width + 3, y + height + 2, top, bottom);
        graphics.fill(x - 3, y - 3, x + width + 3, y - 2, top);
        graphics.fill(x - 3, y + height + 2, x + width + 3, y + height + 3, bottom);
    }
}

// Stand-in for Minecraft's WidgetTooltipHolder: a widget's tooltip, queued for the frame while hovered.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public class WidgetTooltipHolder {
    private Tooltip tooltip;

    public void set(Tooltip tooltip) { this.tooltip = tooltip; }

    public void refreshTooltipForNextRenderPass(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                                boolean focused, ScreenRectangle area) {
        // Shows only while hovered and at once in this stub, while Minecraft's holder also shows
        // for keyboard focus and honours any set delay.
        if (tooltip != null && hovered) {
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip.lines(Minecraft.getInstance().font),
                    mouseX, mouseY);
        }
    }
}

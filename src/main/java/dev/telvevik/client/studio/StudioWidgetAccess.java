/*
 * Lets studio code read a widget's alpha, set its hover flag and queue its tooltip.
 */
package dev.telvevik.client.studio;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface StudioWidgetAccess {
    void studioTooltip(GuiGraphicsExtractor g, int x, int y);
    float studioAlpha();
    void studioHovered(boolean hovered);
}

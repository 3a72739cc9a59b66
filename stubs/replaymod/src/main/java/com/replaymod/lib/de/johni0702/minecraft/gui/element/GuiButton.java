// Stand-in for ReplayMod's jGui GuiButton: the plain button element.
package com.replaymod.lib.de.johni0702.minecraft.gui.element;

public class GuiButton extends AbstractGuiButton {
}

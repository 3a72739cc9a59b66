// Stand-in for ReplayMod's jGui VanillaGuiScreen: elements laid over a vanilla screen, drawn after it and clicked before it.
package com.replaymod.lib.de.johni0702.minecraft.gui.container;

import com.replaymod.lib.de.johni0702.minecraft.gui.GuiRenderer;
import com.replaymod.lib.de.johni0702.minecraft.gui.RenderInfo;
import com.replaymod.lib.de.johni0702.minecraft.gui.element.AbstractGuiClickable;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.Dimension;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.Point;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class VanillaGuiScreen {
    private static final Map<Screen, VanillaGuiScreen> WRAPPED = new WeakHashMap<>();
    private final Map<AbstractGuiClickable, int[]> elements = new LinkedHashMap<>();
    private final EventHandler eventHandler = new EventHandler();
    private int mouseX;
    private int mouseY;

    /** A fresh overlay for each init of the screen, since the screen's events are dropped on every init. */
    public static VanillaGuiScreen wrap(Screen screen) {
        VanillaGuiScreen wrapped = new VanillaGuiScreen();
        WRAPPED.put(screen, wrapped);
        ScreenMouseEvents.allowMouseClick(screen).register((current, event) -> !wrapped.eventHandler.onMouseClick(event));
        return wrapped;
    }

    public static VanillaGuiScreen get(Screen screen) { return WRAPPED.get(screen); }

    public void addElement(AbstractGuiClickable element, int x, int y, int width, int height) {
        elements.put(element, new int[] {x, y, width, height});
    }

    /** Called once the vanilla screen has drawn its frame. */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        eventHandler.onGuiRender(graphics, partialTick);
    }

    public class EventHandler {
        public void onGuiRender(GuiGraphicsExtractor graphics, float partialTicks) {
            elements.forEach((element, box) -> element.draw(new GuiRenderer(graphics, new Point(box[0], box[1])),
                    new Dimension(box[2], box[3]), new RenderInfo(partialTicks, mouseX - box[0], mouseY - box[1])));
        }

        /** True when an element took the click. */
        private boolean onMouseClick(MouseButtonEvent event) {
            int x = (int) Math.floor(event.x());
            int y = (int) Math.floor(event.y());
            for (Map.Entry<AbstractGuiClickable, int[]> entry : elements.entrySet()) {
                int[] box = entry.getValue();
                if (entry.getKey().mouseClick(new Point(x - box[0], y - box[1]), event.button())) { return true; }
            }
            return false;
        }
    }
}

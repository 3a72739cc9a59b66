// Stand-in for Minecraft's Screen: a menu's widgets, life cycle, input routing and background.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initialized = true;
            initWithEvents();
        } else {
            repositionElements();
        }
    }

    protected void init() {
    }

    /** Runs init(), then the AFTER_INIT event, with this screen's own events cleared first. */
    private void initWithEvents() {
        Screens.clearEvents(this);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        initWithEvents();
    }

    protected void repositionElements() { rebuildWidgets(); }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() { minecraft.gui.setScreen(null); }
    public boolean shouldCloseOnEsc() { return true; }

    public void onFilesDrop(List<Path> paths) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Minecraft's Screen also turns Tab and arrow keys into focus navigation at this point,
        // which this stub skips.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    @Override public List<GuiEventListener> children() { return children; }
    public List<Renderable> renderables() { return renderables; }

    /** The whole frame of a screen: background, widgets, then the deferred tooltip. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.extractDeferredElements();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) { renderable.extractRenderState(graphics, mouseX, mouseY, partialTick); }
    }

    /** In a world the world shows through a dark veil; without one, the panorama under a dark menu tint. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level != null) {
            // Minecraft blurs the world behind its menus, while this stub lays only a flat dark
            // gradient over it.
            graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            extractPanorama(graphics, partialTick);
            graphics.fill(0, 0, width, height, 0x80101010);
        }
    }

    /** The stand-in panorama: a slowly drifting sky over two rows of hills. */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        // Minecraft draws a rotating cube-map panorama of screenshots here, while this stub paints
        // a gradient sky and sine-wave hills.
        graphics.fillGradient(0, 0, width, height, 0xFF6F9FE8, 0xFFCFE3FF);
        double drift = Util.getMillis() / 200.0;
        for (int layer = 0; layer < 2; layer++) {
            int color = layer == 0 ? 0xFF4E7F3A : 0xFF3C6B2C;
            for (int x = 0; x < width; x += 4) {
                double wave = Math.sin((x + drift * (layer + 1)) / (40.0 + layer * 25)) * 12;
                graphics.fill(x, (int) (height * (0.62 + layer * 0.12) + wave), x + 4, height, color);
            }
        }
    }
}

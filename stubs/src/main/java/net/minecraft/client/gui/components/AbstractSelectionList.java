// Stand-in for Minecraft's AbstractSelectionList: a scrolling column of rows with a scroll bar.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    protected int x0;
    protected int x1;
    protected int y0;
    protected int y1;
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;
    private double scrollAmount;
    private E selected;
    private E hovered;
    private GuiEventListener focused;
    private boolean dragging;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
        updateBounds();
    }

    private void updateBounds() {
        x0 = getX();
        x1 = getX() + width;
        y0 = getY();
        y1 = getY() + height;
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        updateBounds();
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        updateBounds();
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        updateBounds();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        updateBounds();
    }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    @Override public List<E> children() { return children; }
    public E getSelected() { return selected; }
    public void setSelected(E entry) { selected = entry; }
    public int getRowWidth() { return 220; }
    public int getRowLeft() { return x0 + width / 2 - getRowWidth() / 2 + 2; }
    protected int getRowTop(int index) { return y0 + 4 - (int) scrollAmount + index * itemHeight; }
    protected int scrollBarX() { return x0 + width / 2 + 124; }
    public double scrollAmount() { return scrollAmount; }
    public void setScrollAmount(double amount) { scrollAmount = Math.max(0, Math.min(amount, maxScrollAmount())); }
    public int maxScrollAmount() { return Math.max(0, children.size() * itemHeight + 8 - height); }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int index = (int) Math.floor((mouseY - y0 - 4 + scrollAmount) / itemHeight);
        int left = getRowLeft() - 2;
        return mouseX >= left && mouseX < left + getRowWidth() && mouseY >= y0 && mouseY < y1 && index >= 0
                && index < children.size() ? children.get(index) : null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) { return; }
        isHovered = isMouseOver(mouseX, mouseY);
        hovered = isHovered ? getEntryAtPosition(mouseX, mouseY) : null;
        if (renderBackground) { graphics.fill(x0, y0, x1, y1, 0x66000000); }
        graphics.enableScissor(x0, y0, x1, y1);
        int rowLeft = getRowLeft() - 2;
        for (int index = 0; index < children.size(); index++) {
            int top = getRowTop(index);
            if (top + itemHeight >= y0 && top <= y1) {
                E entry = children.get(index);
                entry.setBounds(rowLeft, top, getRowWidth(), itemHeight);
                if (entry == selected) {
                    renderSelection(graphics, top + 2, getRowWidth(), itemHeight - 4, isFocused() ? -1 : 0xFF808080, 0xFF000000);
                }
                entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        if (renderTopAndBottom) {
            graphics.fillGradient(x0, y0, x1, y0 + 4, 0xFF000000, 0);
            graphics.fillGradient(x0, y1 - 4, x1, y1, 0, 0xFF000000);
        }
        int max = maxScrollAmount();
        if (max > 0) {
            int left = scrollBarX();
            int right = left + 6;
            int length = Math.max(32, Math.min(height - 8, height * height / (children.size() * itemHeight + 8)));
            int top = (int) scrollAmount * (height - length) / max + y0;
            graphics.fill(left, y0, right, y1, 0xFF000000);
            graphics.fill(left, top, right, top + length, 0xFF808080);
            graphics.fill(left, top, right - 1, top + length - 1, 0xFFC0C0C0);
        }
    }

    protected void renderSelection(GuiGraphicsExtractor graphics, int top, int width, int height, int outerColor, int innerColor) {
        int left = x0 + (this.width - width) / 2;
        int right = x0 + (this.width + width) / 2;
        graphics.fill(left, top - 2, right, top + height + 2, outerColor);
        graphics.fill(left + 1, top - 1, right - 1, top + height + 1, innerColor);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x0 && mouseX < x1 && mouseY >= y0 && mouseY < y1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicking or dragging the scroll bar does nothing in this stub, since a click only goes
        // to the row under the pointer. Minecraft's list starts scrolling when the bar is clicked
        // and moves it while it is dragged.
        if (!isMouseOver(event.x(), event.y())) { return false; }
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) { return ContainerEventHandler.super.mouseReleased(event); }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override public boolean isDragging() { return dragging; }
    @Override public void setDragging(boolean dragging) { this.dragging = dragging; }
    @Override public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) { focused.setFocused(false); }
        if (listener != null) { listener.setFocused(true); }
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) { setFocused(null); }
    }

    /**
     * This stub adds no narration, unlike Minecraft's list, which narrates its hovered or selected
     * entry.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;
        private int x;
        private int y;
        private int width;
        private int height;

        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getContentX() { return x + 2; }
        public int getContentY() { return y + 2; }
        public int getContentWidth() { return width - 4; }
        public int getContentHeight() { return height - 4; }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void setFocused(boolean focused) {
        }

        @Override public boolean isFocused() { return list != null && list.getFocused() == this; }
    }
}

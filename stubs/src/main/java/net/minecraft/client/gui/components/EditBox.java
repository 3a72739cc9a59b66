// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, typing, deleting and pasting.
package net.minecraft.client.gui.components;

import static org.lwjgl.glfw.GLFW.*;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EditBox extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("widget/text_field");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/text_field_highlighted");
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    public String getValue() { return value; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setTextColor(int color) { textColor = color; }

    public void insertText(String text) {
        String allowed = text.replaceAll("[\\p{Cntrl}§]", "");
        allowed = allowed.substring(0, Math.min(allowed.length(), maxLength - value.length()));
        value = value.substring(0, cursor) + allowed + value.substring(cursor);
        cursor += allowed.length();
        onValueChange();
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from < to) {
            value = value.substring(0, from) + value.substring(to);
            cursor = from;
            onValueChange();
        }
    }

    private void onValueChange() {
        cursor = Math.min(cursor, value.length());
        if (responder != null) { responder.accept(value); }
    }

    private boolean canConsumeInput() { return visible && active && isFocused(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) { return false; }
        // This stub handles only paste, Backspace, Delete, Left, Right, Home and End, and has no
        // text selection. Minecraft's EditBox also supports select-all, copy and cut,
        // Shift-extended selection and word jumps with Ctrl.
        if (event.hasControlDown() && event.key() == GLFW_KEY_V) {
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        switch (event.key()) {
            case GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW_KEY_HOME -> cursor = 0;
            case GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) { return false; }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int offset = (int) event.x() - getX() - 4;
        cursor = displayPos + font.plainSubstrByWidth(value.substring(displayPos), offset).length();
    }

    @Override
    public void playDownSound(SoundManager sounds) {
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), getWidth(), getHeight());
        int inner = getWidth() - 8;
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > inner) { displayPos++; }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        int textX = getX() + 4;
        int textY = getY() + (getHeight() - 8) / 2;
        int color = active ? textColor : 0xFF707070;
        graphics.text(font, shown, textX, textY, color, true);
        if (isFocused() && System.currentTimeMillis() / 300L % 2L == 0L) {
            int cursorX = textX + font.width(value.substring(displayPos, cursor));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.translatable("narration.edit_box", getValue()));
    }
}

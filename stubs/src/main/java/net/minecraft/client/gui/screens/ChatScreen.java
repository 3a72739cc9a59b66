// Stand-in for Minecraft's ChatScreen: a message line at the bottom; Enter sends it to the chat.
package net.minecraft.client.gui.screens;

import static org.lwjgl.glfw.GLFW.*;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 2, height - 14, width - 4, 12, Component.translatable("chat.editBox")));
        input.setMaxLength(256);
        input.setValue(initial);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW_KEY_ENTER || event.key() == GLFW_KEY_KP_ENTER) {
            String message = input.getValue().strip();
            // Echoes the line locally under a fixed name in this stub, while Minecraft's
            // ChatScreen sends it to the server, as a command if it starts with a slash.
            if (!message.isEmpty()) { minecraft.gui.addChatMessage(Component.literal("<Player> " + message)); }
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
    }
}

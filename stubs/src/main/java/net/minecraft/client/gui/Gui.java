// Stand-in for Minecraft's Gui: the open screen, the chat lines and the in-world view.
package net.minecraft.client.gui;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Gui {
    private final Minecraft minecraft;
    private final List<Component> chat = new ArrayList<>();
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }
    public Screen screen() { return screen; }

    /** Closes the open screen and opens the given one; no screen outside a world means the title screen. */
    public void setScreen(Screen next) {
        if (screen != null) { screen.removed(); }
        if (next == null && minecraft.level == null) { next = new TitleScreen(); }
        screen = next;
        if (next != null) {
            next.added();
            next.init(minecraft, minecraft.guiWidth(), minecraft.guiHeight());
        }
    }

    public void addChatMessage(Component message) {
        LogUtils.getLogger().info("[CHAT] {}", message.getString());
        chat.add(message);
        // Only the last 10 messages are kept here; Minecraft's chat history holds 100.
        if (chat.size() > 10) { chat.removeFirst(); }
    }

    /** The stand-in world: sky and ground coloured by dimension, a crosshair, the key help and the chat. */
    public void extractRenderState(GuiGraphicsExtractor graphics, float partialTick) {
        // In place of a rendered world, this stub paints a sky gradient over the top two thirds
        // and flat ground below, each coloured by dimension.
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Level level = minecraft.level;
        boolean nether = level.dimension() == Level.NETHER;
        boolean end = level.dimension() == Level.END;
        graphics.fillGradient(0, 0, width, height * 2 / 3, nether ? 0xFF3A0A0A : end ? 0xFF0E0A1A : 0xFF78A7FF,
                nether ? 0xFF6B1E1E : end ? 0xFF201838 : 0xFFC0D8FF);
        graphics.fill(0, height * 2 / 3, width, height, nether ? 0xFF6F2A2A : end ? 0xFFDCDCA0 : 0xFF5D9B3A);
        if (screen != null) { return; }
        graphics.fill(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0xFFFFFFFF);
        graphics.fill(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0xFFFFFFFF);
        graphics.text(minecraft.font, "Stand-in world: " + level.dimension().location(), 2, 2, 0xFFFFFFFF, true);
        for (int i = 0; i < chat.size(); i++) {
            graphics.text(minecraft.font, chat.get(i), 2, height - 24 - (chat.size() - i) * 9, 0xFFFFFFFF, true);
        }
        graphics.text(minecraft.font, "E inventory  C chest  B barrel  X ender chest  G creative  T chat  P nether  O end"
                + "  Esc pause  F2 screenshot", 2, height - 12, 0xFFE0E0E0, true);
    }
}

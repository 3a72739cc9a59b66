// Stand-in for Minecraft's TitleScreen: panorama, fading-in menu buttons, and the Mods button.
package net.minecraft.client.gui.screens;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;

public class TitleScreen extends Screen {
    private boolean fading;
    private long fadeInStart;

    public TitleScreen() { this(false); }

    public TitleScreen(boolean fading) {
        super(Component.translatable("narrator.screen.title"));
        this.fading = fading;
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        // This button opens CreateWorldScreen directly, where Minecraft's Singleplayer button
        // opens the world list first.
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
                button -> minecraft.gui.setScreen(new CreateWorldScreen(this))).bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("modmenu.title"),
                button -> minecraft.gui.setScreen(new ModsScreen(this))).bounds(width / 2 - 100, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                button -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))).bounds(width / 2 - 100, y + 60, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"),
                button -> minecraft.stop()).bounds(width / 2 + 2, y + 60, 98, 20).build());
    }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (fadeInStart == 0L && fading) { fadeInStart = Util.getMillis(); }
        float alpha = 1.0F;
        if (fading) {
            float progress = (Util.getMillis() - fadeInStart) / 2000.0F;
            if (progress > 1.0F) {
                fading = false;
            } else {
                alpha = Math.max(0.0F, Math.min(1.0F, (progress - 0.5F) * 2.0F));
            }
        }
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget) { widget.setAlpha(alpha); }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int logoAlpha = Math.round(alpha * 255F);
        if (logoAlpha > 3) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(width / 2.0F, 30.0F);
            graphics.pose().scale(4.0F, 4.0F);
            // Minecraft draws a textured logo with a splash line, not plain scaled text.
            graphics.centeredText(font, "MINECRAFT", 0, 0, ARGB.color(logoAlpha, 0xFFFFFF));
            graphics.pose().popMatrix();
            graphics.text(font, "Minecraft (stand-in)", 2, height - 10, ARGB.color(logoAlpha, 0xFFFFFF), true);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractPanorama(graphics, partialTick);
    }
}

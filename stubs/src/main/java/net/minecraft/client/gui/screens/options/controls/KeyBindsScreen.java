// Stand-in for Minecraft's KeyBindsScreen: the key mapping list; the next key pressed binds the chosen mapping.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    final Options options;
    KeyMapping selectedKey;
    private KeyBindsList keyBindsList;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        keyBindsList = addRenderableWidget(new KeyBindsList(this, minecraft));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    /**
     * Only keyboard keys can be bound here, while Minecraft's screen also accepts a mouse click
     * and has a Reset All button.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selectedKey != null) {
            selectedKey.setKey(event.isEscape() ? KeyMapping.UNKNOWN : event.key());
            selectedKey = null;
            keyBindsList.refreshEntries();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override public void onClose() { minecraft.gui.setScreen(lastScreen); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }
}

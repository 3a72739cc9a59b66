// Stand-in for Minecraft's OptionsScreen: a field-of-view slider, a checkbox, Controls and Done.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        // Minecraft's options screen holds many more entries, keeps auto-jump under Controls, and
        // its Controls button opens a controls screen rather than the key list.
        int left = width / 2 - 155;
        addRenderableWidget(new AbstractSliderButton(left, 48, 150, 20, Component.empty(), (options.fov - 30) / 80.0) {
            {
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                setMessage(Component.translatable("options.generic_value", Component.translatable("options.fov"),
                        (int) Math.round(30 + value * 80)));
            }

            @Override protected void applyValue() { options.fov = (int) Math.round(30 + value * 80); }
        });
        addRenderableWidget(new Checkbox(left + 160, 50, Component.translatable("options.autoJump"), font, options.autoJump,
                (checkbox, value) -> options.autoJump = value));
        addRenderableWidget(Button.builder(Component.translatable("options.controls"),
                button -> minecraft.gui.setScreen(new KeyBindsScreen(this, options))).bounds(left, 78, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override public void onClose() { minecraft.gui.setScreen(lastScreen); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}

// Stand-in for Minecraft's CreateWorldScreen: Game, World and More tabs, a name field and a game mode cycle.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Game Rules button on the More tab is inactive and does nothing in this stub, whereas
 * Minecraft's opens the game rules screen; the World tab offers only default and flat, where
 * Minecraft also lists large biomes, amplified and single biome.
 */
public class CreateWorldScreen extends Screen {
    private static final List<String> TABS = List.of("game", "world", "more");
    private final Screen lastScreen;
    private int tab;
    private String worldName;
    private String gameMode = "survival";
    private String worldType = "default";

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.create"));
        this.lastScreen = lastScreen;
        worldName = Component.translatable("selectWorld.newWorld").getString();
    }

    @Override
    protected void init() {
        int tabWidth = Math.min(130, (width - 16) / TABS.size());
        int tabLeft = (width - tabWidth * TABS.size()) / 2;
        for (int index = 0; index < TABS.size(); index++) {
            int selected = index;
            addRenderableWidget(new TabButton(tabLeft + index * tabWidth, 0, tabWidth, 24,
                    Component.translatable("createWorld.tab." + TABS.get(index) + ".title"),
                    () -> { tab = selected; rebuildWidgets(); }, () -> tab == selected));
        }
        int left = width / 2 - 104;
        switch (tab) {
            case 0 -> {
                EditBox name = addRenderableWidget(new EditBox(font, left, 50, 208, 20, Component.translatable("selectWorld.enterName")));
                name.setValue(worldName);
                name.setResponder(value -> worldName = value);
                addRenderableWidget(CycleButton.builder((String mode) -> Component.translatable("selectWorld.gameMode." + mode), () -> gameMode)
                        .withValues("survival", "hardcore", "creative")
                        .create(left, 85, 208, 20, Component.translatable("selectWorld.gameMode"), (button, value) -> gameMode = value));
            }
            case 1 -> addRenderableWidget(CycleButton.builder((String type) -> Component.translatable("generator.minecraft." + type), () -> worldType)
                    .withValues("default", "flat")
                    .create(left, 50, 208, 20, Component.translatable("selectWorld.mapType"), (button, value) -> worldType = value));
            default -> addRenderableWidget(Button.builder(Component.translatable("selectWorld.gameRules"), button -> { })
                    .bounds(left, 50, 208, 20).build()).active = false;
        }
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"),
                button -> minecraft.createWorld(worldName)).bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    @Override public void onClose() { minecraft.gui.setScreen(lastScreen); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (tab == 0) {
            graphics.text(font, Component.translatable("selectWorld.enterName"), width / 2 - 104, 38, 0xFFA0A0A0, true);
        }
    }
}

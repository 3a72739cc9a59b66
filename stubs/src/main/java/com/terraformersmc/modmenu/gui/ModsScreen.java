// Stand-in for Mod Menu's ModsScreen: the loaded mods, each with a Config button when its modmenu entrypoint offers one.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    private final Screen parent;

    public ModsScreen(Screen parent) {
        super(Component.translatable("modmenu.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ModList list = addRenderableWidget(new ModList());
        List<ModMenuApi> entrypoints = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        for (var mod : FabricLoaderImpl.INSTANCE.getMods()) {
            List<String> classes = mod.entrypoints().getOrDefault("modmenu", List.of());
            ModMenuApi api = entrypoints.stream().filter(entry -> classes.contains(entry.getClass().getName())).findFirst().orElse(null);
            list.add(new ModEntry(list, mod.id(), api));
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }

    private final class ModList extends ContainerObjectSelectionList<ModEntry> {
        ModList() { super(ModsScreen.this.minecraft, ModsScreen.this.width, ModsScreen.this.height - 64, 32, 28); }
        void add(ModEntry entry) { addEntry(entry); }
        @Override public int getRowWidth() { return Math.min(300, width - 20); }
    }

    private final class ModEntry extends ContainerObjectSelectionList.Entry<ModEntry> {
        private final ModList list;
        private final String id;
        private final Button config;

        ModEntry(ModList list, String id, ModMenuApi api) {
            this.list = list;
            this.id = id;
            this.config = Button.builder(Component.translatable("modmenu.config"), button -> {
                Screen screen = api.getModConfigScreenFactory().create(ModsScreen.this);
                if (screen != null) { minecraft.gui.setScreen(screen); }
            }).bounds(0, 0, 60, 20).build();
            config.active = api != null;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Rows show the raw mod id only, where Mod Menu shows each mod's name and icon.
            graphics.text(font, id, getContentX() + 4, getContentY() + 7, 0xFFFFFFFF, true);
            config.setPosition(getContentX() + getContentWidth() - 62, getContentY() + 1);
            config.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            list.setSelected(this);
            return super.mouseClicked(event, doubleClick) || true;
        }

        @Override public List<? extends GuiEventListener> children() { return List.of(config); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(config); }
    }
}

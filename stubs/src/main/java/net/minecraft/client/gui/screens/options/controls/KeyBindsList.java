// Stand-in for Minecraft's KeyBindsList: key mappings grouped by category, each row with change and reset buttons.
package net.minecraft.client.gui.screens.options.controls;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public class KeyBindsList extends ContainerObjectSelectionList<KeyBindsList.Entry> {
    final KeyBindsScreen keyBindsScreen;

    public KeyBindsList(KeyBindsScreen keyBindsScreen, Minecraft minecraft) {
        super(minecraft, keyBindsScreen.width, keyBindsScreen.height - 64, 32, 20);
        this.keyBindsScreen = keyBindsScreen;
        KeyMapping[] mappings = keyBindsScreen.options.keyMappings.clone();
        Arrays.sort(mappings);
        KeyMapping.Category category = null;
        for (KeyMapping mapping : mappings) {
            if (mapping.getCategory() != category) {
                category = mapping.getCategory();
                addEntry(new CategoryEntry(category.label()));
            }
            addEntry(new KeyEntry(mapping, Component.translatable(mapping.getName())));
        }
    }

    public void refreshEntries() { children().forEach(Entry::refreshEntry); }
    @Override public int getRowWidth() { return 340; }

    public abstract static class Entry extends ContainerObjectSelectionList.Entry<Entry> {
        abstract void refreshEntry();
    }

    public class CategoryEntry extends Entry {
        private final Component name;

        public CategoryEntry(Component name) { this.name = name; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.centeredText(minecraft.font, name, getContentX() + getContentWidth() / 2,
                    getContentY() + getContentHeight() - 9, 0xFFFFFFFF);
        }

        @Override public List<? extends GuiEventListener> children() { return List.of(); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(); }

        @Override
        void refreshEntry() {
        }
    }

    public class KeyEntry extends Entry {
        private final KeyMapping key;
        private final Component name;
        private final Button changeButton;
        private final Button resetButton;

        KeyEntry(KeyMapping key, Component name) {
            this.key = key;
            this.name = name;
            changeButton = Button.builder(name, button -> {
                keyBindsScreen.selectedKey = key;
                refreshEntries();
            }).bounds(0, 0, 75, 20).build();
            resetButton = Button.builder(Component.translatable("controls.reset"), button -> {
                key.setKey(key.getDefaultKey());
                refreshEntries();
            }).bounds(0, 0, 50, 20).build();
            refreshEntry();
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int right = getContentX() + getContentWidth();
            resetButton.setPosition(right - 50, getContentY() - 2);
            resetButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
            changeButton.setPosition(right - 50 - 5 - 75, getContentY() - 2);
            changeButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.text(minecraft.font, name, getContentX(), getContentY() + 4, 0xFFFFFFFF, true);
        }

        @Override public List<? extends GuiEventListener> children() { return List.of(changeButton, resetButton); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(changeButton, resetButton); }

        @Override
        void refreshEntry() {
            // Unlike Minecraft, a key shared by two mappings is not flagged here, whereas the real
            // list marks such conflicts in red.
            Component keyName = key.getTranslatedKeyMessage();
            changeButton.setMessage(keyBindsScreen.selectedKey == key
                    ? Component.literal("> " + keyName.getString() + " <") : keyName);
            resetButton.active = !key.isDefault();
        }
    }
}

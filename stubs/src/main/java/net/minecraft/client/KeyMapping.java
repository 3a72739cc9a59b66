// Stand-in for Minecraft's KeyMapping: a named, rebindable key with a category and a click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import static org.lwjgl.glfw.GLFW.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    public static final int UNKNOWN = GLFW_KEY_UNKNOWN;
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int defaultKey;
    private final Category category;
    private int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.defaultKey = keyCode;
        this.key = keyCode;
        this.category = category;
        ALL.add(this);
    }

    /** A key went down outside any screen: every mapping bound to it counts one click. */
    public static void click(int key) {
        // Minecraft's click takes an InputConstants.Key, while this stub takes a bare GLFW key
        // code and counts keyboard mappings only, so a mouse button never clicks a mapping here.
        for (KeyMapping mapping : ALL) {
            if (mapping.type == InputConstants.Type.KEYBOARD && mapping.key == key && key != UNKNOWN) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) { return false; }
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return type == InputConstants.Type.KEYBOARD && key != UNKNOWN && event.key() == key;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public int getDefaultKey() { return defaultKey; }
    public void setKey(int key) { this.key = key; }
    public boolean isDefault() { return key == defaultKey; }

    public Component getTranslatedKeyMessage() {
        // Minecraft names a key by its display name from the keyboard layout. This stub spells out
        // only UNKNOWN, F1 to F12 and printable ASCII codes 33 to 127 itself, and gives "Key "
        // plus the number for anything else. For example, code 300 becomes "Key 300".
        if (key == UNKNOWN) { return Component.translatable("key.keyboard.unknown"); }
        if (key >= GLFW_KEY_F1 && key <= GLFW_KEY_F12) { return Component.literal("F" + (key - GLFW_KEY_F1 + 1)); }
        return Component.literal(key > 32 && key < 128 ? String.valueOf((char) key) : "Key " + key);
    }

    @Override
    public int compareTo(KeyMapping other) {
        return Comparator.comparingInt((KeyMapping mapping) -> Category.SORT_ORDER.indexOf(mapping.category))
                .thenComparing(mapping -> Component.translatable(mapping.name).getString()).compare(this, other);
    }

    public record Category(Identifier id) {
        private static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
        public static final Category MULTIPLAYER = register(Identifier.withDefaultNamespace("multiplayer"));
        public static final Category MISC = register(Identifier.withDefaultNamespace("misc"));

        public static Category register(Identifier id) {
            Category category = new Category(id);
            if (SORT_ORDER.contains(category)) {
                throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            SORT_ORDER.add(category);
            return category;
        }

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }
}

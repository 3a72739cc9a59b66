/*
 * Client entry point that loads the theme, builds the custom sound pack, registers the F9 key and
 * a resource reload listener, and hooks screens and client ticks. After each screen's init the
 * screen is recorded for backdrop editing. Non-protected title, pause and options screens gain a
 * launcher button, and every non-protected screen gets key and mouse filters. At the start of each
 * tick queued textures are released; at the end, pending key presses open the theme screen only
 * when no screen is showing.
 */
package dev.telvevik.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import dev.telvevik.client.studio.StudioAssets;
import dev.telvevik.client.studio.StudioPage;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.client.studio.StudioSounds;

import java.io.IOException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import org.lwjgl.glfw.GLFW;

public final class TelveVikClient implements ClientModInitializer {
    /**
     * Assigned once in onInitializeClient; it is null until then.
     */
    public static KeyMapping openThemes;

    /**
     * The launcher button moves to x 30 on the title screen when the "replaymod" mod is loaded,
     * and sits at 8 otherwise.
     */
    private static int launcherX(Screen screen) {
        return screen instanceof TitleScreen && FabricLoader.getInstance().isModLoaded("replaymod") ? 30 : 8;
    }

    @Override
    public void onInitializeClient() {
        ThemeManager.load();
        // The sound pack is built before the first pack scan, so custom click sounds chosen in an
        // earlier session have their events.
        try { StudioSounds.rebuild(); } catch (IOException e) { LogUtils.getLogger().warn("Could not build the custom sound pack: {}", e.getMessage()); }
        // F9 types no letter and is free in the game, so it neither strafes nor eats typed text.
        openThemes = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.telvevik.open",
                InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_F9,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("telvevik", "themes"))));
        // prepare does nothing; apply clears the container, background and studio image caches so
        // nothing cached before a resource reload is kept.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("telvevik", "textures"), new SimpleReloadListener<Void>() {
            @Override
            protected Void prepare(PreparableReloadListener.SharedState state) {
                return null;
            }

            @Override
            protected void apply(Void prepared, PreparableReloadListener.SharedState state) {
                ContainerTextures.clear();
                BackgroundImages.clear();
                StudioAssets.clear();
            }
        });
        ScreenEvents.AFTER_INIT.register((minecraft, screen, width, height) -> {
            ScreenBackdrops.visit(screen);
            // Protected screens get no button and no key or mouse hooks; visit above already skips
            // them because they are not editable.
            if (ScreenBackdrops.protectedScreen(screen)) {
                return;
            }
            if (screen instanceof TitleScreen || screen instanceof PauseScreen || screen instanceof OptionsScreen) {
                // The button is 100 by 20 at the top left and its tooltip names the key currently
                // bound to openThemes.
                Screens.getWidgets(screen).add(Button.builder(Component.translatable("telvevik.title"),
                                ignored -> open(screen))
                        .bounds(launcherX(screen), 8, 100, 20)
                        .tooltip(Tooltip.create(Component.translatable("telvevik.open_hint", openThemes.getTranslatedKeyMessage())))
                        .build());
            }
            // Returning false consumes the key. Theme and studio screens are left alone so the key
            // does not reopen the editor over itself, and so is a focused text field, which types it.
            ScreenKeyboardEvents.allowKeyPress(screen).register((current, event) -> {
                if (current instanceof StudioPage || current instanceof ThemeScreen
                        || current instanceof ColorPickerScreen || current.getFocused() instanceof EditBox
                        || !openThemes.matches(event)) {
                    return true;
                }
                open(current);
                return false;
            });
            // A true result from StudioRuntime.click is negated, which stops the screen's own
            // handling of that click.
            ScreenMouseEvents.allowMouseClick(screen).register((current, event) ->
                    !StudioRuntime.click(current, event, false));
        });
        // Releasing at tick start keeps textures queued during the previous frame alive until
        // rendering that used them has finished.
        ClientTickEvents.START_CLIENT_TICK.register(minecraft -> FabricTextures.releaseRetired());
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // Every queued press is consumed so none carry over. Only the no-screen case opens
            // here, because open screens handle the key in allowKeyPress.
            while (openThemes.consumeClick()) {
                if (minecraft.gui.screen() == null) {
                    open(null);
                }
            }
        });
    }

    /**
     * The given screen becomes the ThemeScreen's parent; null when opened in game without a
     * screen.
     */
    public static void open(Screen parent) {
        Minecraft.getInstance().gui.setScreen(new ThemeScreen(parent));
    }
}

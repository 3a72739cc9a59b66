// Stand-in for ReplayMod's client entry point: puts the recording controls on every pause screen.
package com.replaymod.core;

import com.replaymod.lib.de.johni0702.minecraft.gui.container.VanillaGuiScreen;
import com.replaymod.recording.gui.GuiRecordingControls;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.PauseScreen;

public class ReplayMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof PauseScreen) { new GuiRecordingControls(VanillaGuiScreen.wrap(screen), screen); }
        });
    }
}

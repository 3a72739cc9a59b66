// Stand-in for ReplayMod's GuiRecordingControls: start/stop and pause/resume buttons on the pause screen.
package com.replaymod.recording.gui;

import com.replaymod.lib.de.johni0702.minecraft.gui.container.VanillaGuiScreen;
import com.replaymod.lib.de.johni0702.minecraft.gui.element.GuiButton;

import net.minecraft.client.gui.screens.Screen;

public class GuiRecordingControls {
    private static boolean recording;
    private static boolean paused;
    private final GuiButton buttonStartStop = new GuiButton();
    private final GuiButton buttonPauseResume = new GuiButton();

    public GuiRecordingControls(VanillaGuiScreen overlay, Screen screen) {
        int y = screen.height / 4 + 80;
        overlay.addElement(buttonStartStop, screen.width / 2 - 102, y, 100, 20);
        overlay.addElement(buttonPauseResume, screen.width / 2 + 2, y, 100, 20);
        // A click only flips these static flags and relabels the buttons, while ReplayMod's
        // buttons start, stop, pause and resume a recording.
        buttonStartStop.onClick(() -> {
            recording = !recording;
            paused = false;
            updateState();
        });
        buttonPauseResume.onClick(() -> {
            paused = !paused;
            updateState();
        });
        updateState();
    }

    private void updateState() {
        buttonStartStop.setI18nLabel("replaymod.gui.recording." + (recording ? "stop" : "start"));
        buttonPauseResume.setI18nLabel("replaymod.gui.recording." + (paused ? "resume" : "pause"));
        buttonPauseResume.setEnabled(recording);
    }
}

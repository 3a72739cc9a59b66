/*
 * Settings screen with one text field for the FFmpeg executable, prefilled from MediaSettings. A
 * save button writes the field and reports the outcome in a status line. A Done button returns to
 * the screen that opened this one.
 */
package dev.telvevik.client.studio;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class VideoDecoderScreen extends Screen {
    private final Screen parent;
    private String status = "GIF plays directly. Videos and APNG use FFmpeg; audio is muted.";

    public VideoDecoderScreen(Screen parent) {
        super(Component.literal("Video decoder"));
        this.parent = parent;
    }

    @Override protected void init() {
        // The field is at most 440 wide and keeps 12 px on each side on narrow windows; a width of
        // 300 gives w 276 and x 12.
        int w = Math.min(440, width - 24), x = (width - w) / 2;
        EditBox file = addRenderableWidget(new EditBox(font, x, 70, w, 20,
                Component.literal("FFmpeg executable")));
        // Allows paths up to 4096 characters.
        file.setMaxLength(4096);
        file.setValue(MediaSettings.executable());
        // A failed save shows its message, or a generic text when it has none, as the status and
        // keeps the screen open.
        addRenderableWidget(Button.builder(Component.literal("Save decoder path"), b -> {
            try {
                MediaSettings.save(file.getValue());
                status = "Saved. Return to Scene and select your video.";
            } catch (Exception e) {
                status = e.getMessage() == null ? "Could not save the decoder path." : e.getMessage();
            }
        }).bounds(x, 100, w, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 80, height - 28, 160, 20).build());
    }

    /**
     * Goes back to the opening screen rather than closing all screens.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float tick) {
        super.extractRenderState(g, x, y, tick);
        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        g.centeredText(font,
                "Enter ffmpeg or the full path to ffmpeg / ffmpeg.exe.",
                width / 2, 48, 0xFFC5CEE0);
        // Status is cut to the window width minus 24, so long error messages stay on screen.
        g.centeredText(font, font.plainSubstrByWidth(status, width - 24), width / 2, 140,
                0xFFC5CEE0);
    }
}

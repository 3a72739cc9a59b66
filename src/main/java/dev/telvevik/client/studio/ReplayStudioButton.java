/*
 * Mirrors the replay recording buttons on a screen as themed widgets that the studio can draw, lay
 * out and hit-test. For each screen and control key it keeps a RecordingControl of three buttons:
 * one per action and a shared one. observe is called with the native button's draw data, refreshes
 * all three buttons and records which action is live. widgets returns, per control, either the
 * live button or, while a StudioPage edits that screen, the button picked by the session's
 * replayPreview. preview and drawOverlay render those buttons in layer order between
 * ThemeManager.beginRender and endRender.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.ReplayRecordingButton;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.ButtonGeometry;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.studio.WidgetLayout;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ReplayStudioButton extends Button.Plain {
    /**
     * Chosen by the studio session to decide which of a control's three buttons is shown while
     * that screen is edited.
     */
    enum Preview {
        SHARED("Shared"),
        START_PAUSE("Start / Pause"),
        STOP_RESUME("Stop / Resume");

        final String label;

        Preview(String label) {
            this.label = label;
        }
    }

    /**
     * Weak keys let a screen's entries go once the screen is no longer referenced; the inner
     * LinkedHashMap keeps controls in first-seen order.
     */
    private static final Map<Screen, Map<String, RecordingControl>> SCREENS = new WeakHashMap<>();
    private final String key;
    private WidgetLayout.Bounds nativeBounds;
    private int mouseX;
    private int mouseY;

    private static final class RecordingControl {
        final ReplayStudioButton shared;
        final ReplayStudioButton first;
        final ReplayStudioButton second;
        ReplayStudioButton live;

        RecordingControl(
                String key,
                String firstAction,
                String secondAction,
                ReplayRecordingButton draw) {
            // The shared button uses the bare key, and the action buttons append the action, e.g.
            // "x.start_stop" gives "x.start_stop.start" and "x.start_stop.stop".
            shared = new ReplayStudioButton(key, draw);
            first = new ReplayStudioButton(key + "." + firstAction, draw);
            second = new ReplayStudioButton(key + "." + secondAction, draw);
            // Translated labels are only defaults; observe overwrites the live button's label with
            // the literal text it receives.
            first.setMessage(Component.translatable("replaymod.gui.recording." + firstAction));
            second.setMessage(Component.translatable("replaymod.gui.recording." + secondAction));
        }
    }

    private ReplayStudioButton(String key, ReplayRecordingButton draw) {
        // Pressing does nothing, and narration is the default message supplier.
        super(
                draw.x(),
                draw.y(),
                draw.width(),
                draw.height(),
                Component.empty(),
                ignored -> {},
                Supplier::get);
        this.key = key;
        updateDraw(draw);
    }

    String key() {
        return key;
    }

    static boolean available(Screen screen) {
        return SCREENS.containsKey(screen);
    }

    static Collection<ReplayStudioButton> widgets(Screen screen) {
        Map<String, RecordingControl> entries = SCREENS.get(screen);
        if (entries == null) return List.of();
        Screen current = Minecraft.getInstance().gui.screen();
        // Only a StudioPage whose session targets this very screen switches to the preview choice.
        if (current instanceof StudioPage page && page.session().target == screen)
            return entries.values().stream()
                    .map(control -> switch (page.session().replayPreview) {
                                case SHARED -> control.shared;
                                case START_PAUSE -> control.first;
                                case STOP_RESUME -> control.second;
                            })
                    .toList();
        return entries.values().stream().map(control -> control.live).toList();
    }

    public static ReplayStudioButton observe(
            Screen screen, String key, String action, String label, ReplayRecordingButton draw) {
        // Keys ending in "start_stop" pair start with stop; every other key pairs pause with
        // resume.
        boolean startStop = key.endsWith("start_stop");
        RecordingControl control = SCREENS
                .computeIfAbsent(screen, ignored -> new LinkedHashMap<>())
                .computeIfAbsent(
                        key,
                        ignored -> new RecordingControl(
                                key, startStop ? "start" : "pause", startStop ? "stop" : "resume", draw));
        ReplayStudioButton button =
                action.equals("start") || action.equals("pause") ? control.first : control.second;
        control.live = button;
        control.first.updateDraw(draw);
        control.second.updateDraw(draw);
        button.setMessage(Component.literal(label));
        button.active = draw.enabled();
        control.shared.updateDraw(draw);
        control.shared.setMessage(Component.literal(label));
        control.shared.active = draw.enabled();
        StudioRuntime.syncReplayBounds(screen, button);
        return button;
    }

    private void updateDraw(ReplayRecordingButton draw) {
        nativeBounds = new WidgetLayout.Bounds(draw.x(), draw.y(), draw.width(), draw.height());
        // The native draw data carries the mouse relative to the button, so adding x and y gives
        // screen coordinates for drawOverlay.
        mouseX = draw.x() + draw.mouseX();
        mouseY = draw.y() + draw.mouseY();
    }

    WidgetLayout.Bounds nativeBounds() {
        return nativeBounds;
    }

    /**
     * Returns null, meaning no edited answer, when theming is off, the button is not currently
     * shown, or it has no studio design.
     */
    public static Boolean editedHit(Screen screen, ReplayStudioButton button, Object point) {
        if (!ThemeManager.current().enabled()
                || !widgets(screen).contains(button)
                || StudioRuntime.design(button) == null) return null;
        return ReplayRecordingButton.editedHit(
                button,
                point,
                button.nativeBounds.x(),
                button.nativeBounds.y());
    }

    static void preview(Screen screen, GuiGraphicsExtractor graphics, int x, int y) {
        if (!ThemeManager.current().enabled()) return;
        for (ReplayStudioButton button : ordered(screen)) render(button, graphics, x, y);
    }

    public static void drawOverlay(Screen screen, GuiGraphicsExtractor graphics) {
        if (!ThemeManager.current().enabled()) return;
        for (ReplayStudioButton button : ordered(screen))
            render(button, graphics, button.mouseX, button.mouseY);
    }

    private static List<ReplayStudioButton> ordered(Screen screen) {
        return widgets(screen).stream()
                .sorted(Comparator.comparingInt(button -> {
                    StudioRuntime.Binding binding = StudioRuntime.binding(button);
                    return binding == null ? 0 : binding.design().layer();
                }))
                .toList();
    }

    private static void render(
            ReplayStudioButton button, GuiGraphicsExtractor graphics, int x, int y) {
        ThemeManager.beginRender();
        try {
            // Drawn with partial tick 0 and without the menu fade.
            ThemeAnimation.withoutMenuFade(() -> button.extractRenderState(graphics, x, y, 0f));
        } finally {
            ThemeManager.endRender();
        }
    }

    @Override
    protected void extractContents(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        int width = getWidth();
        int height = getHeight();
        ThemeRenderer.button(graphics, getX(), getY(), width, height, isHovered(), !active);
        Font font = Minecraft.getInstance().font;
        Palette palette = ThemeManager.current().palette();
        int color = ThemeRenderer.opaque(
                active
                        ? palette.text()
                        : ThemeRenderer.mix(palette.text(), palette.surface(), .45f));
        ButtonGeometry geometry =
                ButtonGeometry.get(ThemeManager.current().buttonShape(), width, height);
        // Shrinks only, never enlarges, the label: 80 px of room for 100 px of text gives scale
        // 0.8; the max(1, …) guards stop a zero width from dividing by zero.
        int available = Math.max(1, width - 2 * geometry.textInset());
        float scale = Math.min(1f, (float) available / Math.max(1, font.width(getMessage())));
        graphics.pose().pushMatrix();
        try {
            // Centres the 8 px font height after scaling, so a 20 px button at scale 0.8 puts the
            // text 6.8 px from the top.
            graphics.pose().translate(getX() + width / 2f, getY() + (height - 8f * scale) / 2f);
            graphics.pose().scale(scale, scale);
            graphics.centeredText(font, getMessage(), 0, 0, color);
        } finally {
            graphics.pose().popMatrix();
        }
    }
}

/*
 * Tracks animation state for widgets and menus in static fields that are shared across render
 * calls. Per-widget hover progress and press instants live in weak maps keyed by the widget.
 * update eases hover toward its target using the time elapsed between calls, and press records an
 * instant that pressOffset later turns into an offset. enter/leave bracket the drawing of one
 * widget so that highlight can read it, while enterMenu/leaveMenu bracket a menu fade whose
 * opacity fadeColor applies. ambientSeconds advances a clamped phase scaled by the animation
 * speed.
 */
package dev.telvevik.client;

import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.theme.Motion;
import dev.telvevik.theme.Numbers;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.StudioSettings;

import java.util.WeakHashMap;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;

/** Per-widget state for hover and press instants, plus menu fade-in. */
public final class ThemeAnimation {
    private static final WeakHashMap<AbstractWidget, State> STATES = new WeakHashMap<>();
    /**
     * Widget currently being drawn. enter sets it and leave restores it, and highlight reads it.
     */
    private static AbstractWidget rendering;
    private static final WeakHashMap<Screen, Long> MENUS = new WeakHashMap<>();
    private static float foregroundOpacity = 1.0F;

    private ThemeAnimation() {}

    /**
     * Returns the previous widget so nested draws can hand it back to leave. Each enter needs a
     * matching leave, or later highlight calls read a stale widget.
     */
    public static AbstractWidget enter(AbstractWidget widget) {
        AbstractWidget previous = rendering;
        rendering = widget;
        return previous;
    }

    public static AbstractWidget renderingWidget() {
        return rendering;
    }

    public static void leave(AbstractWidget previous) {
        rendering = previous;
    }

    public static void update(AbstractWidget widget, boolean highlighted) {
        // A new State starts with time set to its creation instant, so the first update sees
        // almost no elapsed time.
        State state = STATES.computeIfAbsent(widget, ignored -> new State());
        long now = System.nanoTime();
        ThemeSettings settings = ThemeManager.current();
        // With motion off, hover snaps to 0 or 1. Otherwise, elapsed nanoseconds become
        // milliseconds, for example 16,000,000 ns becomes 16.0 ms.
        state.hover = settings.motionEnabled()
                ? Motion.approach(state.hover, highlighted ? 1.0F : 0.0F, (now - state.time) / 1_000_000.0,
                        settings.animationMillis(260.0))
                : highlighted ? 1.0F : 0.0F;
        // Elapsed time is measured between consecutive updates, so a widget that is updated rarely
        // takes one large step.
        state.time = now;
    }

    public static void press(AbstractWidget widget) {
        STATES.computeIfAbsent(widget, ignored -> new State()).pressed = System.nanoTime();
    }

    /**
     * The widget's own design hover style overrides the global behavior. fallback yields 1 or 0
     * only when the widget has no State yet.
     */
    public static float highlight(boolean fallback) {
        StudioSettings.Design design = StudioRuntime.design(rendering);
        StudioSettings.Hover style =
                design == null || design.hover() == null ? StudioManager.behavior().hover() : design.hover();
        if (style == StudioSettings.Hover.NONE) return 0.0F;
        State state = STATES.get(rendering);
        return state == null ? fallback ? 1 : 0 : state.hover;
    }

    public static float pressOffset(AbstractWidget widget) {
        State state = STATES.get(widget);
        // A pressed value of 0 means never pressed, because the long field defaults to zero.
        if (state == null || state.pressed == 0L || !ThemeManager.current().motionEnabled()) return 0.0F;
        var settings = ThemeManager.current();
        return 0.60F
                * Motion.press(
                        (System.nanoTime() - state.pressed) / 1_000_000.0,
                        settings.animationMillis(260.0));
    }

    /**
     * Writing 0 marks the fade as not started, so the next menuOpacity call restarts it from zero.
     */
    public static void replayMenu(Screen screen) {
        MENUS.put(screen, 0L);
    }

    public static float menuOpacity(Screen screen) {
        ThemeSettings settings = ThemeManager.current();
        // Chat, level loading and progress screens are never faded in.
        if (screen == null || !settings.motionEnabled() || screen instanceof ChatScreen
                || screen instanceof LevelLoadingScreen || screen instanceof ProgressScreen) return 1.0F;
        long now = System.nanoTime();
        long started = MENUS.getOrDefault(screen, 0L);
        // On the first call for a screen, the start is recorded as now, so opacity begins at zero
        // elapsed time.
        if (started == 0L) {
            started = now;
            MENUS.put(screen, started);
        }
        return Motion.menuOpacity((now - started) / 1_000_000.0, settings.animationMillis(320.0));
    }

    /**
     * Returns the prior opacity so that nested menus can restore it through leaveMenu.
     */
    public static float enterMenu(Screen screen) {
        float previous = foregroundOpacity;
        foregroundOpacity = menuOpacity(screen);
        return previous;
    }

    public static void leaveMenu(float previous) {
        foregroundOpacity = previous;
    }

    public static float foregroundOpacity() {
        return foregroundOpacity;
    }

    public static int fadeColor(int color, boolean text) {
        return Motion.fadeColor(color, foregroundOpacity, text);
    }

    /**
     * finally restores the opacity even if render throws.
     */
    public static void withoutMenuFade(Runnable render) {
        float previous = foregroundOpacity;
        foregroundOpacity = 1.0F;
        try {
            render.run();
        } finally {
            foregroundOpacity = previous;
        }
    }

    public static float hoverAmount(AbstractWidget widget) {
        State state = STATES.get(widget);
        return state == null ? 0.0F : state.hover;
    }

    private static final class State {
        long time = System.nanoTime();
        long pressed;
        float hover;
    }

    private static long ambientTime = System.nanoTime();

    /** Smooth, speed-controlled phase. */
    private static double ambient;

    public static double ambientSeconds() {
        long now = System.nanoTime();
        // Clamping to 0–0.10 s keeps a long pause, for example 2 s, from jumping the phase by more
        // than 0.1 s. ambientTime advances even while motion is off, so re-enabling motion does
        // not jump either.
        double dt = Numbers.clamp((now - ambientTime) / 1_000_000_000.0, 0.0, 0.10);
        ambientTime = now;
        if (ThemeManager.current().motionEnabled())
            ambient += dt * ThemeManager.current().animationSpeed() / 100.0;
        return ambient;
    }
}

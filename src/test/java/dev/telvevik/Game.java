/*
 * Runs one shared game client for the whole test JVM and turns test actions into the calls a
 * window would make. start() must run first because every other method uses the static client it
 * creates. GUI coordinates are doubled into window pixels before each mouse event, and each input
 * helper ends with one frame so that the screen has handled the input before the test looks at it.
 * widget() and press() search the open screen's widget tree depth-first to find controls by their
 * visible text.
 */
package dev.telvevik;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Starts the stand-in game with the mod once per test JVM, headless, and drives it the way a player
 * does: through the window's input entry points, in GUI pixels.
 */
public final class Game {
    private static Minecraft minecraft;

    private Game() {
    }

    /**
     * Synchronized so that test classes starting in parallel create the client only once; later
     * calls return the same instance.
     */
    public static synchronized Minecraft start() {
        if (minecraft == null) {
            minecraft = new Minecraft();
            // Client entrypoints are invoked before the client starts, so the mod is registered
            // before the first screen opens.
            FabricLoaderImpl.INSTANCE.invokeClientEntrypoints();
            minecraft.start();
            until(() -> minecraft.getOverlay() == null && minecraft.gui.screen() != null);
        }
        return minecraft;
    }

    /** Runs frames until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any frame runs, so a condition that already holds costs
        // no frame. The ten seconds are wall-clock time, not a count of frames.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            minecraft.runFrame();
        }
    }

    public static BufferedImage frame() {
        minecraft.runFrame();
        return minecraft.frame();
    }

    public static Screen screen() {
        return minecraft.gui.screen();
    }

    public static void open(Screen screen) {
        // One frame runs after the screen is set, so it has been laid out before the test reads
        // its widgets.
        minecraft.gui.setScreen(screen);
        minecraft.runFrame();
    }

    public static void click(double x, double y) {
        click(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public static void click(double x, double y, int button) {
        // The mouse moves before it presses so that hover state is set as it would be for a
        // player. Coordinates are doubled: click(10, 20) arrives at window pixel (20, 40).
        minecraft.mouseMoved(x * 2, y * 2);
        minecraft.mousePressed(x * 2, y * 2, button);
        minecraft.mouseReleased(x * 2, y * 2, button);
        minecraft.runFrame();
    }

    public static void drag(double fromX, double fromY, double toX, double toY) {
        minecraft.mouseMoved(fromX * 2, fromY * 2);
        minecraft.mousePressed(fromX * 2, fromY * 2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The whole drag is sent as a single move event. Dragging from (10, 5) to (30, 5) passes
        // the deltas (40, 0) in window pixels.
        minecraft.mouseDragged(toX * 2, toY * 2, GLFW.GLFW_MOUSE_BUTTON_LEFT, (toX - fromX) * 2, (toY - fromY) * 2);
        minecraft.mouseReleased(toX * 2, toY * 2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        minecraft.runFrame();
    }

    public static void key(int key) {
        key(key, 0);
    }

    public static void key(int key, int modifiers) {
        // The key is released with no modifiers even when it was pressed with some.
        minecraft.keyPressed(key, 0, modifiers);
        minecraft.keyReleased(key, 0, 0);
        minecraft.runFrame();
    }

    public static void type(String text) {
        // Works by code point, so a character outside the BMP arrives as one charTyped call rather
        // than as two surrogates.
        text.codePoints().forEach(c -> minecraft.charTyped(c, 0));
        minecraft.runFrame();
    }

    public static void drop(Path... files) {
        minecraft.filesDropped(List.of(files));
        minecraft.runFrame();
    }

    /**
     * The open screen's widget, also inside lists, whose label is the given translation key's text
     * or the literal text.
     */
    public static AbstractWidget widget(String label) {
        // A label that is not a translation key comes back as the text itself, so plain labels
        // such as "Back" also match.
        String text = Component.translatable(label).getString();
        return widgets(screen()).filter(w -> w.getMessage().getString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + text + " on " + screen()));
    }

    public static Stream<AbstractWidget> widgets(ContainerEventHandler parent) {
        // A child that is a widget and also a container yields itself first and then its
        // descendants, so findFirst prefers the outer widget.
        return parent.children().stream().flatMap(child -> Stream.concat(
                child instanceof AbstractWidget w ? Stream.of(w) : Stream.empty(),
                child instanceof ContainerEventHandler c ? widgets(c) : Stream.empty()));
    }

    /** Clicks the middle of the widget with that label. */
    public static void press(String label) {
        AbstractWidget widget = widget(label);
        // Divides by 2.0 so that odd widths give a half-pixel centre instead of rounding down.
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }
}

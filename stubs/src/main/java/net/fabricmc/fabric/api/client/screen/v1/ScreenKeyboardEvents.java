// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen check before the screen sees a key press.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    /** Any listener returning false keeps the press from the screen. */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return Screens.event(screen, AllowKeyPress.class, () -> new Event<AllowKeyPress>(listeners -> (current, event) -> {
            for (AllowKeyPress listener : listeners) {
                if (!listener.allowKeyPress(current, event)) { return false; }
            }
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}

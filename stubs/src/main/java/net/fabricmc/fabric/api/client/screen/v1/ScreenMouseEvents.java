// Stand-in for Fabric API's ScreenMouseEvents: per-screen check before the screen sees a click.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /** Any listener returning false keeps the click from the screen. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return Screens.event(screen, AllowMouseClick.class, () -> new Event<AllowMouseClick>(listeners -> (current, event) -> {
            for (AllowMouseClick listener : listeners) {
                if (!listener.allowMouseClick(current, event)) { return false; }
            }
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}

// Stand-in for Fabric API's Screens: a screen's widget list, and the per-screen events.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private static final Map<Screen, Map<Class<?>, Event<?>>> EVENTS = new WeakHashMap<>();

    private Screens() {
    }

    /** The screen's widgets; adding one makes the screen draw it and send it input. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                return screen.renderables().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override public AbstractWidget get(int index) { return widgets().get(index); }
            @Override public int size() { return widgets().size(); }

            @Override
            public void add(int index, AbstractWidget widget) {
                screen.renderables().add(widget);
                screen.children().add(widget);
            }
        };
    }

    /** Called by the screen before each init: listeners registered for an earlier init are dropped. */
    public static void clearEvents(Screen screen) { EVENTS.remove(screen); }

    @SuppressWarnings("unchecked")
    static <T> Event<T> event(Screen screen, Class<T> type, Supplier<Event<T>> create) {
        return (Event<T>) EVENTS.computeIfAbsent(screen, key -> new HashMap<>()).computeIfAbsent(type, key -> create.get());
    }
}

/*
 * Reads recording-button state from another mod's objects by reflection, calling public
 * no-argument getters looked up by name and cached per class. read collects the offset, size,
 * mouse position and enabled flag into this record. editedHit tests a widget at a point shifted by
 * another object's offsets. Both return null when a getter is missing or a reflective call fails.
 * editKey maps the start/stop and pause/resume text keys to one shared key per pair.
 */
package dev.telvevik.client;

import dev.telvevik.client.studio.StudioRuntime;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

public record ReplayRecordingButton(Object graphics, int x, int y, int width, int height, int mouseX, int mouseY,
        boolean enabled) {
    /**
     * Each class is scanned once; only public methods with no parameters are kept, keyed by method
     * name alone.
     */
    private static final ClassValue<Map<String, Method>> GETTERS = new ClassValue<>() {
        @Override
        protected Map<String, Method> computeValue(Class<?> type) {
            HashMap<String, Method> methods = new HashMap<>();
            for (Method method : type.getMethods()) {
                if (method.getParameterCount() == 0) {
                    methods.put(method.getName(), method);
                }
            }
            return methods;
        }
    };

    /**
     * Start and stop share one key, and so do pause and resume; any other key gives null.
     */
    public static String editKey(String key) {
        return switch (key) {
            case "replaymod.gui.recording.start", "replaymod.gui.recording.stop" -> "replaymod.recording.start_stop";
            case "replaymod.gui.recording.pause", "replaymod.gui.recording.resume" -> "replaymod.recording.pause_resume";
            default -> null;
        };
    }

    /**
     * Null means the point's offsets could not be read. The button's position is shifted by the
     * point's X and Y before testing.
     */
    public static Boolean editedHit(AbstractWidget button, Object point, int buttonX, int buttonY) {
        try {
            // A button checked at 10,20 with a point at 5,3 is tested at 15,23.
            return StudioRuntime.contains(button, buttonX + (Integer) get(point, "getX"),
                    buttonY + (Integer) get(point, "getY"));
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    public static ReplayRecordingButton read(Object button, Object context, Object size, Object info) {
        try {
            // The offset object supplies the record's x and y, and the context's getContext result
            // is kept as the graphics object.
            Object position = get(context, "getOpenGlOffset");
            int width = (Integer) get(size, "getWidth");
            int height = (Integer) get(size, "getHeight");
            int mouseX = (Integer) get(info, "getMouseX");
            int mouseY = (Integer) get(info, "getMouseY");
            return new ReplayRecordingButton(get(context, "getContext"), (Integer) get(position, "getX"),
                    (Integer) get(position, "getY"), width, height, mouseX, mouseY,
                    (Boolean) get(button, "isEnabled"));
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        // A missing getter is turned into NoSuchMethodException, so the callers' single
        // ReflectiveOperationException catch covers it along with failed invocations.
        Method method = GETTERS.get(target.getClass()).get(name);
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        return method.invoke(target);
    }

    /**
     * Implemented by objects that can answer the edited hit test for a given point object.
     */
    public interface EditedInput {
        Boolean telvevik$editedHit(Object point);
    }
}

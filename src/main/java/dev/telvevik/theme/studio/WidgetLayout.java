/*
 * Applies a Design's size and center to a widget while remembering the widget's own ("native")
 * bounds, so an override can be reapplied on every pass or removed to restore the native value.
 * Each axis holds its native value, the value last applied and whether the design owns it. apply()
 * first observes the widget's current bounds and then calls applyNative(), which resolves size
 * before position because centering needs the resolved width and height.
 */
package dev.telvevik.theme.studio;

public final class WidgetLayout {
    public record Bounds(int x, int y, int width, int height) {}

    private static final class Axis {
        int nativeValue;
        int applied;
        boolean owned;

        Axis(int value) { this.nativeValue = value; }

        void observe(int current) {
            // A reading that differs from the last applied value means the widget moved or resized
            // itself, so it becomes the new native value. With applied x = 100, a reading of 100
            // keeps the native value, and a reading of 40 makes it 40.
            if (!owned || current != applied) nativeValue = current;
        }

        int resolve(boolean override, int value) {
            // When the override is released, the axis returns to its native value on this call.
            owned = override;
            applied = override ? value : nativeValue;
            return applied;
        }
    }

    private final Axis x, y, width, height;

    public WidgetLayout(Bounds initial) {
        x = new Axis(initial.x());
        y = new Axis(initial.y());
        width = new Axis(initial.width());
        height = new Axis(initial.height());
    }

    public Bounds apply(Bounds current, StudioSettings.Design design, int screenWidth, int screenHeight) {
        x.observe(current.x());
        y.observe(current.y());
        width.observe(current.width());
        height.observe(current.height());
        return applyNative(design, screenWidth, screenHeight);
    }

    public Bounds applyNative(StudioSettings.Design design, int screenWidth, int screenHeight) {
        // A width or height of 0 means no override, so the native size is used.
        int w = width.resolve(design != null && design.width() != 0, design == null ? 0 : design.width());
        int h = height.resolve(design != null && design.height() != 0, design == null ? 0 : design.height());
        boolean moveX = design != null && design.centerX() != null;
        boolean moveY = design != null && design.centerY() != null;
        // Turns the fractional center into a top-left pixel: centerX 0.5 on a 400-pixel screen
        // with w = 200 gives 200 - 100 = 100.
        int resolvedX = x.resolve(moveX, moveX
                ? (int) Math.round(design.centerX() * screenWidth - w / 2.0) : 0);
        int resolvedY = y.resolve(moveY, moveY
                ? (int) Math.round(design.centerY() * screenHeight - h / 2.0) : 0);
        return new Bounds(resolvedX, resolvedY, w, h);
    }

    /**
     * Replaces the native values without touching the ownership or applied values, so an active
     * override keeps applying on the next pass.
     */
    public void updateNativeBounds(Bounds bounds) {
        x.nativeValue = bounds.x();
        y.nativeValue = bounds.y();
        width.nativeValue = bounds.width();
        height.nativeValue = bounds.height();
    }

    public Bounds nativeBounds() {
        return new Bounds(x.nativeValue, y.nativeValue, width.nativeValue, height.nativeValue);
    }
}

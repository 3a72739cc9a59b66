package dev.telvevik.theme.studio;

/**
 * The pose of an edited widget: turned by angle degrees and scaled about its centre (cx, cy), then
 * moved down by dy. Negative scales mirror it.
 */
public record EditorTransform(double cx, double cy, double dy, double angle, double scaleX, double scaleY) {
    public record XY(double x, double y) {}

    /**
     * With motion on, the hover effect acts in proportion to strength (0..100) times the hover
     * amount (0..1): LIFT raises by up to 4 pixels, ZOOM grows by up to 15%, BOUNCE hops up to 4
     * pixels once a second and WIGGLE turns by up to 8 degrees twice a second. Time is in seconds.
     */
    public static EditorTransform of(double centerX, double centerY, double rotation, boolean flipX, boolean flipY,
                                     StudioSettings.Hover hover, double hoverAmount, double time, int strength,
                                     boolean motion) {
        double dy = 0, angle = rotation, scale = 1;
        if (motion && hover != null) {
            double amount = Math.max(0, Math.min(1, hoverAmount)) * Math.max(0, Math.min(100, strength)) / 100.0;
            switch (hover) {
                case LIFT -> dy = -4 * amount;
                case ZOOM -> scale = 1 + 0.15 * amount;
                case BOUNCE -> dy = -4 * amount * Math.abs(Math.sin(time * Math.PI));
                case WIGGLE -> angle += 8 * amount * Math.sin(time * Math.PI * 4);
                default -> { }
            }
        }
        return new EditorTransform(centerX, centerY, dy, angle, flipX ? -scale : scale, flipY ? -scale : scale);
    }

    /**
     * Maps a screen point back into the widget's untransformed space, undoing the move, the turn
     * and the scale in that order.
     */
    public XY inverse(double x, double y) {
        double px = x - cx, py = y - (cy + dy);
        double radians = Math.toRadians(angle), cos = Math.cos(radians), sin = Math.sin(radians);
        double rx = px * cos + py * sin, ry = -px * sin + py * cos;
        return new XY(cx + rx / scaleX, cy + ry / scaleY);
    }
}

/*
 * Six colour roles; key() gives each lowercase name, e.g. "surface".
 */
package dev.telvevik.theme;

import java.util.Locale;

public enum ColorRole {
    BACKGROUND_TOP,
    BACKGROUND_BOTTOM,
    SURFACE,
    ACCENT,
    TEXT,
    BORDER;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}

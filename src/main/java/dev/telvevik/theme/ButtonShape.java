/*
 * Selectable button outlines; the id is the lowercase constant name, and fromId returns CHAMFERED
 * for an unknown, differently cased or null id.
 */
package dev.telvevik.theme;

import java.util.Locale;

public enum ButtonShape {
    CLASSIC,
    CHAMFERED,
    HEXAGON,
    CAPSULE,
    SLANTED,
    RUNIC,
    BROKEN,
    ROUNDED,
    DIAMOND,
    CHEVRON,
    TICKET,
    SHIELD,
    BRACKET,
    WAVE,
    LEAF;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ButtonShape fromId(String id) {
        for (ButtonShape shape : values()) {
            if (shape.id().equals(id)) return shape;
        }
        return CHAMFERED;
    }
}

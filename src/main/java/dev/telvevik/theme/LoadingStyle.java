/*
 * Three styles keyed by lowercase id; fromId returns CARD when no id matches exactly, null
 * included.
 */
package dev.telvevik.theme;

import java.util.Locale;

public enum LoadingStyle {
    CARD,
    MINIMAL,
    SEGMENTED;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static LoadingStyle fromId(String id) {
        for (LoadingStyle candidate : values()) {
            if (candidate.id().equals(id)) return candidate;
        }
        return CARD;
    }
}

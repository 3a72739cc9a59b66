package dev.telvevik.theme.studio;

import dev.telvevik.theme.ThemeSettings;

import java.util.Objects;

/**
 * A named studio project: the theme and the editor changes made on top of it. StudioStore writes
 * and reads it as JSON.
 */
public record StudioProject(String name, ThemeSettings theme, StudioSettings edits) {
    /**
     * A null or blank name, or one longer than 80 characters, throws IllegalArgumentException.
     */
    public StudioProject {
        if (name == null || name.isBlank() || name.length() > 80) {
            throw new IllegalArgumentException("Enter a project name of 1–80 characters.");
        }
        Objects.requireNonNull(theme);
        Objects.requireNonNull(edits);
    }

    public StudioProject name(String value) { return new StudioProject(value, theme, edits); }
    public StudioProject theme(ThemeSettings value) { return new StudioProject(name, value, edits); }
    public StudioProject edits(StudioSettings value) { return new StudioProject(name, theme, value); }
}

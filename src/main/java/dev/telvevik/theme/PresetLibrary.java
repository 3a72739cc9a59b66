/*
 * Keeps up to 64 named ThemeSettings in insertion order and moves them to and from JSON. It
 * handles two forms: a whole library file tagged "telvevik-library", and a single shareable preset
 * string tagged "telvevik-preset". Both forms must carry a numeric version equal to 1, which
 * checkVersion enforces, and both encode or decode each preset's settings through ThemeStore.
 * Names pass through validateName on every put and export, so stored keys are already stripped and
 * length-checked. Reading turns any RuntimeException from parsing or checking into an IOException.
 */
package dev.telvevik.theme;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** A named collection of presets, kept in insertion order. */
public final class PresetLibrary {
    public static final int MAX_PRESETS = 64;
    /**
     * LinkedHashMap keeps insertion order, and save writes presets back out in that order; putting
     * an existing name again keeps its original position.
     */
    private final LinkedHashMap<String, ThemeSettings> presets = new LinkedHashMap<>();

    public Map<String, ThemeSettings> entries() {
        // The view is read-only, so every change goes through put or remove, where the name and
        // size rules are applied.
        return Collections.unmodifiableMap(presets);
    }

    public static String validateName(String name) {
        if (name == null) throw new IllegalArgumentException("Enter a preset name.");
        String clean = name.strip();
        // length() counts UTF-16 units, so the cap of 48 applies to those units, and any ISO
        // control character anywhere in the name rejects it.
        if (clean.isEmpty() || clean.length() > 48 || clean.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Use a name with 1–48 visible characters.");
        }
        return clean;
    }

    public void put(String name, ThemeSettings settings) {
        name = validateName(name);
        // Overwriting an existing name is allowed even when the library is full; only a new name
        // counts toward MAX_PRESETS.
        if (!presets.containsKey(name) && presets.size() >= MAX_PRESETS) {
            throw new IllegalArgumentException("The library holds up to " + MAX_PRESETS + " presets.");
        }
        presets.put(name, Objects.requireNonNull(settings));
    }

    public void remove(String name) {
        // The name is used as given, without validateName, so it must match a stored, already
        // stripped key; an unknown name does nothing.
        presets.remove(name);
    }

    public static PresetLibrary load(Path path) throws IOException {
        PresetLibrary library = new PresetLibrary();
        // A missing file yields an empty library rather than an error.
        if (!Files.exists(path)) return library;
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // The version is checked before the format, so a file with the wrong version reports
            // the version failure whatever its format is.
            checkVersion(root);
            if (!root.has("format") || !"telvevik-library".equals(root.get("format").getAsString())) {
                throw new IllegalArgumentException("Not a Menu Themes library.");
            }
            JsonObject values = root.getAsJsonObject("presets");
            // Keys that become equal after stripping merge into one entry, and the later one wins
            // through put.
            if (values == null || values.size() > MAX_PRESETS) throw new IllegalArgumentException("Invalid preset library.");
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                library.put(entry.getKey(), ThemeStore.decode(entry.getValue().getAsJsonObject()));
            }
        } catch (RuntimeException e) {
            // This wraps Gson parse errors, wrong JSON types, null lookups for absent members and
            // validation failures; I/O errors from opening or reading the file pass through
            // unwrapped.
            throw new IOException("Invalid preset library; existing file preserved.", e);
        }
        return library;
    }

    public void save(Path path) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("format", "telvevik-library");
        root.addProperty("version", 1);
        JsonObject values = new JsonObject();
        presets.forEach((name, settings) -> values.add(name, ThemeStore.encode(settings)));
        root.add("presets", values);
        // ThemeStore.writeJson does the actual file output for the object built above.
        ThemeStore.writeJson(path, root);
    }

    public static String exportPreset(String name, ThemeSettings settings) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "telvevik-preset");
        root.addProperty("version", 1);
        root.addProperty("name", validateName(name));
        root.add("settings", ThemeStore.encode(settings));
        // The output is pretty-printed, and validateName has already been applied to the name
        // before it is written.
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    public record Imported(String name, ThemeSettings settings) {}

    public static Imported importPreset(String document) throws IOException {
        // The limit applies to String length in characters and is checked before any parsing.
        if (document == null || document.length() > 65_536) throw new IOException("Preset must be smaller than 64 KiB.");
        try {
            JsonObject root = JsonParser.parseString(document).getAsJsonObject();
            checkVersion(root);
            // If "format" is absent, root.get returns null and the resulting NullPointerException
            // is turned into an IOException below, like every other failure.
            if (!"telvevik-preset".equals(root.get("format").getAsString())) {
                throw new IllegalArgumentException("Not a Menu Themes preset.");
            }
            String name = validateName(root.get("name").getAsString());
            JsonObject settings = root.getAsJsonObject("settings");
            for (String key : new String[] {"theme", "buttonShape", "colors"}) {
                if (!settings.has(key)) throw new IllegalArgumentException("Missing " + key);
            }
            // theme and buttonShape must exactly equal the id of an existing ThemePreset or
            // ButtonShape constant; unlike ThemePreset.fromId, no fallback is applied here.
            if (Arrays.stream(ThemePreset.values()).noneMatch(p -> p.id().equals(settings.get("theme").getAsString()))
                    || Arrays.stream(ButtonShape.values()).noneMatch(p -> p.id().equals(settings.get("buttonShape").getAsString()))) {
                throw new IllegalArgumentException("Unknown theme or button shape.");
            }
            for (ColorRole role : ColorRole.values()) {
                // Every ColorRole key must be present and must parse as six hex digits; a missing
                // key fails through a null lookup.
                Palette.parseHex(settings.getAsJsonObject("colors").get(role.key()).getAsString());
            }
            // Optional fields must have the expected JSON types.
            for (String key : new String[] {
                    "enabled", "decorations", "animations", "reducedMotion",
                    "containerPanels", "rainbowAnimated"
            }) {
                if (settings.has(key) && (!settings.get(key).isJsonPrimitive()
                        || !settings.getAsJsonPrimitive(key).isBoolean())) {
                    throw new IllegalArgumentException("Invalid " + key);
                }
            }
            // These values are only type-checked; no range check is done here.
            for (String key : new String[] {"inWorldOpacity", "animationSpeed"}) {
                if (settings.has(key) && (!settings.get(key).isJsonPrimitive()
                        || !settings.getAsJsonPrimitive(key).isNumber())) {
                    throw new IllegalArgumentException("Invalid " + key);
                }
            }
            if (settings.has("background")) {
                if (!settings.get("background").isJsonObject()) {
                    throw new IllegalArgumentException("Invalid background options.");
                }
                JsonObject bg = settings.getAsJsonObject("background");
                if (bg.has("customFile")
                        && !BackgroundOptions.validFileName(bg.get("customFile").getAsString())) {
                    throw new IllegalArgumentException("Use a PNG filename without folders.");
                }
                if (bg.has("source") && Arrays.stream(BackgroundOptions.Source.values())
                        .noneMatch(v -> v.id().equals(bg.get("source").getAsString()))) {
                    throw new IllegalArgumentException("Unknown background source.");
                }
                if (bg.has("fit") && Arrays.stream(BackgroundOptions.Fit.values())
                        .noneMatch(v -> v.id().equals(bg.get("fit").getAsString()))) {
                    throw new IllegalArgumentException("Unknown background fit.");
                }
            }
            // Decoding runs only after every check above has passed, and it works on the same
            // settings object that was checked.
            return new Imported(name, ThemeStore.decode(settings));
        } catch (RuntimeException e) {
            // The underlying message is appended so the user can see which check failed.
            throw new IOException("Invalid preset: " + e.getMessage(), e);
        }
    }

    private static void checkVersion(JsonObject root) {
        // The value is compared as a BigDecimal, so 1 and 1.0 pass, while 2, 0.5, or the string
        // "1" fail.
        if (!root.has("version") || !root.get("version").isJsonPrimitive()
                || !root.getAsJsonPrimitive("version").isNumber()
                || root.get("version").getAsBigDecimal().compareTo(BigDecimal.ONE) != 0) {
            throw new IllegalArgumentException("Unsupported preset format version.");
        }
    }
}

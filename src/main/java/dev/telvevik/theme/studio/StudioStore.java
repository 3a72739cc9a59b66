/*
 * Converts studio projects to and from a versioned JSON object and reads and writes them as files.
 * encode() writes a format marker, version 1, the name, the theme through ThemeStore and the edits
 * through Gson. decode() checks the marker and version and fills in fields that older files lack
 * before Gson builds StudioSettings. load() and save() apply an 8 MiB limit, and load() reports
 * any runtime failure during parsing or validation as an IOException.
 */
package dev.telvevik.theme.studio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.telvevik.theme.ThemeStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class StudioStore {
    /**
     * On load this is checked against the file's byte size; on save it is checked against the
     * UTF-8 length of the serialized JSON.
     */
    public static final int JSON_LIMIT = 8 * 1024 * 1024;
    private static final Gson GSON = new GsonBuilder().create();

    private StudioStore() {}

    public static JsonObject encode(StudioProject project) {
        JsonObject json = new JsonObject();
        json.addProperty("format", "telvevik-studio");
        json.addProperty("version", 1);
        json.addProperty("name", project.name());
        json.add("theme", ThemeStore.encode(project.theme()));
        json.add("edits", GSON.toJsonTree(project.edits()));
        return json;
    }

    public static StudioProject decode(JsonObject json) {
        if (!json.has("format") || !json.get("format").getAsString().equals("telvevik-studio")
                || json.get("version").getAsInt() != 1) {
            throw new IllegalArgumentException("Unsupported Menu Themes project.");
        }
        JsonObject edits = json.getAsJsonObject("edits");
        // Files without followTheme get it added from their stored behavior. If the behavior
        // equals the old five-argument defaults, it follows the theme; any changed value, such as
        // volume 80, keeps it manual.
        if (edits.has("behavior") && edits.get("behavior").isJsonObject()) {
            JsonObject behavior = edits.getAsJsonObject("behavior");
            if (!behavior.has("followTheme")) {
                StudioSettings.Behavior old = GSON.fromJson(behavior, StudioSettings.Behavior.class);
                boolean manual = !old.equals(new StudioSettings.Behavior(
                        "minecraft:ui.button.click", 100, 100, StudioSettings.Hover.GLOW, 50));
                behavior.addProperty("followTheme", !manual);
            }
        }
        if (edits.has("screens")) {
            for (Map.Entry<String, JsonElement> menu : edits.getAsJsonObject("screens").entrySet()) {
                for (Map.Entry<String, JsonElement> entry : menu.getValue().getAsJsonObject().entrySet()) {
                    JsonObject button = entry.getValue().getAsJsonObject();
                    // Buttons in files without these fields get full opacity and a visible label,
                    // the same as Design.defaults().
                    if (!button.has("opacity")) button.addProperty("opacity", 100);
                    if (!button.has("showLabel")) button.addProperty("showLabel", true);
                }
            }
        }
        return new StudioProject(json.get("name").getAsString(), ThemeStore.decode(json.getAsJsonObject("theme")),
                GSON.fromJson(edits, StudioSettings.class));
    }

    public static StudioProject load(Path path) throws IOException {
        // The size is checked before the file is read, so an oversized file is never loaded into a
        // string.
        if (Files.size(path) > JSON_LIMIT) throw new IOException("Project JSON is too large.");
        try {
            return decode(JsonParser.parseString(Files.readString(path)).getAsJsonObject());
        } catch (RuntimeException e) {
            throw new IOException("Invalid editor project: " + e.getMessage(), e);
        }
    }

    public static void save(Path path, StudioProject project) throws IOException {
        JsonObject json = encode(project);
        // Checks the whole encoded project before anything is written, so an oversized project
        // leaves the file untouched.
        if (GSON.toJson(json).getBytes(StandardCharsets.UTF_8).length > JSON_LIMIT) {
            throw new IOException("Project exceeds 8 MiB of editor data.");
        }
        ThemeStore.writeJson(path, json);
    }

    public static String json(StudioProject project) { return GSON.toJson(encode(project)); }
}

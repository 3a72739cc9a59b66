/*
 * Holds the FFmpeg executable used for background media, read lazily from media.json under the
 * config directory and cached. save validates a new value, writes it, updates the cache and stops
 * the running media session so the next frame uses it.
 */
package dev.telvevik.client.studio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.ThemeStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MediaSettings {
    private static String ffmpeg;

    private MediaSettings() {}

    public static Path file() {
        return ThemeManager.configDirectory().resolve("telvevik/media.json");
    }

    public static String executable() {
        // Read once; later calls return the cached value until save replaces it.
        if (ffmpeg == null) {
            ffmpeg = "ffmpeg";
            try {
                // Files that are missing, not regular, or 8192 bytes or larger are ignored, and
                // any read or parse failure keeps "ffmpeg".
                if (Files.isRegularFile(file()) && Files.size(file()) < 8192) {
                    JsonObject json = JsonParser.parseString(Files.readString(file()))
                            .getAsJsonObject();
                    if (json.has("ffmpeg")) ffmpeg = json.get("ffmpeg").getAsString();
                }
            } catch (Exception ignored) {
            }
        }
        return ffmpeg;
    }

    public static void save(String value) throws IOException {
        value = value.strip();
        // A blank entry falls back to the plain "ffmpeg" command.
        if (value.isEmpty()) value = "ffmpeg";
        // Values longer than 4096 characters, or containing control characters such as newlines,
        // are rejected before anything is written.
        if (value.length() > 4096 || value.codePoints().anyMatch(Character::isISOControl))
            throw new IOException("Enter the FFmpeg executable path without command arguments.");
        JsonObject json = new JsonObject();
        json.addProperty("ffmpeg", value);
        ThemeStore.writeJson(file(), json);
        ffmpeg = value;
        // Closes the running session now rather than waiting for the key change in
        // BackgroundMedia.get.
        BackgroundMedia.clear();
    }
}

/*
 * Loads background images by name, either from the mod's bundled resources or from a user folder
 * in the config directory, uploads them as GPU textures and keeps them in a small
 * least-recently-used cache. Animated custom files are detected once per name and handed to
 * BackgroundMedia instead of this cache. Failures are remembered per key, so a broken file is not
 * reread on later calls until clear() wipes the cache, the errors and the animation flags
 * together.
 */
package dev.telvevik.client;

import com.mojang.logging.LogUtils;

import dev.telvevik.client.studio.BackgroundMedia;
import dev.telvevik.client.studio.StudioAssets;
import dev.telvevik.client.studio.StudioBridge;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.media.MediaFiles;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Loads bundled and user-provided screen background images. */
public final class BackgroundImages {
    /**
     * Texture id plus its pixel size; the size feeds layout and the cache's memory estimate.
     */
    public record Image(Identifier texture, int width, int height) {
    }

    /**
     * The third constructor argument makes this access-ordered, so iteration starts at the least
     * recently used entry, which the eviction loop in get relies on. Keys carry a "custom:" or
     * "builtin:" prefix so a user file and a bundled image of the same name stay apart.
     */
    private static final Map<String, Image> CACHE = new LinkedHashMap<>(8, .75f, true);
    /**
     * Per-name result of the animation probe; a probe that throws is stored as false, so that file
     * takes the still-image path.
     */
    private static final Map<String, Boolean> ANIMATED = new HashMap<>();
    /**
     * Keyed like CACHE; a present key makes get return null without retrying the load.
     */
    private static final Map<String, String> ERRORS = new HashMap<>();
    private BackgroundImages() {
    }

    public static Path folder() {
        return ThemeManager.configDirectory().resolve("telvevik/backgrounds");
    }

    /**
     * Creates the folder if needed, then lists regular files with valid names, sorted
     * case-insensitively and capped at 128; any IOException yields an empty list.
     */
    public static List<String> files() {
        try {
            Files.createDirectories(folder());
            try (Stream<Path> paths = Files.list(folder())) {
                return paths.filter(Files::isRegularFile)
                        .map(path -> path.getFileName().toString())
                        .filter(BackgroundOptions::validFileName)
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .limit(128)
                        .toList();
            }
        } catch (IOException exception) {
            return List.of();
        }
    }

    private static void release(Image image) {
        StudioAssets.release(new StudioAssets.Texture(image.texture(), image.width(), image.height()));
    }

    /**
     * Releases each cached texture before dropping it, so the next get reloads from disk.
     */
    public static void clear() {
        CACHE.values().forEach(BackgroundImages::release);
        CACHE.clear();
        ERRORS.clear();
        ANIMATED.clear();
        BackgroundMedia.clear();
    }

    public static Image get(String name, boolean custom) {
        // Only valid custom names are probed, and computeIfAbsent inspects each file once.
        if (custom && BackgroundOptions.validFileName(name) && ANIMATED.computeIfAbsent(name, file -> {
            try {
                return MediaFiles.animatedFile(folder().resolve(file));
            } catch (IOException exception) {
                return false;
            }
        })) {
            // Animated files bypass CACHE and ERRORS; a null texture from BackgroundMedia means
            // nothing can be drawn yet.
            StudioAssets.Texture texture = BackgroundMedia.get(name);
            return texture == null ? null : new Image(texture.id(), texture.width(), texture.height());
        }

        String key = (custom ? "custom:" : "builtin:") + name;
        if (ERRORS.containsKey(key)) return null;
        Image cached = CACHE.get(key);
        if (cached != null) return cached;

        try {
            BufferedImage image;
            if (custom) {
                // The thrown message ends up in ERRORS and is what customError later reports.
                if (!MediaFiles.still(name)) throw new IOException("Choose a PNG or JPEG image.");
                image = MediaFiles.image(folder().resolve(name));
            } else {
                try (InputStream input = Minecraft.getInstance().getResourceManager()
                        .open(StudioBridge.id("telvevik:textures/backgrounds/" + name + ".png"))) {
                    image = ImageIO.read(input);
                }
            }
            // ImageIO.read returns null when no reader recognises the data.
            if (image == null) throw new IOException("Cannot decode image.");
            // Four bytes per pixel, computed in long so large images cannot overflow; 1920×1080
            // gives 8,294,400 bytes.
            long bytes = (long) image.getWidth() * image.getHeight() * 4L;
            long retained = CACHE.values().stream()
                    .mapToLong(entry -> (long) entry.width() * entry.height() * 4L)
                    .sum();
            // Evict least recently used entries until the count and memory budgets fit.
            Iterator<Map.Entry<String, Image>> eldest = CACHE.entrySet().iterator();
            // Evicts from the least recently used end while 8 entries are already held or the new
            // image would push the total past 96 MiB. The loop stops once the cache is empty, so a
            // single image over budget still loads.
            while (eldest.hasNext() && (CACHE.size() >= 8 || retained + bytes > 96L * 1024 * 1024)) {
                Image evicted = eldest.next().getValue();
                release(evicted);
                retained -= (long) evicted.width() * evicted.height() * 4L;
                eldest.remove();
            }
            StudioAssets.Texture uploaded = StudioAssets.upload(image);
            Image result = new Image(uploaded.id(), uploaded.width(), uploaded.height());
            CACHE.put(key, result);
            return result;
        } catch (Exception exception) {
            // Any exception, a failed upload included, marks the key as failed until clear().
            ERRORS.put(key, exception.getMessage());
            LogUtils.getLogger().warn("Could not load menu background {}: {}", name, exception.getMessage());
            return null;
        }
    }

    /**
     * A still-image error takes precedence; otherwise BackgroundMedia's error for animated files
     * is returned.
     */
    public static String customError(String name) {
        String error = ERRORS.get("custom:" + name);
        return error != null ? error : BackgroundMedia.error(name);
    }

    public static int cachedCount() {
        return CACHE.size();
    }
}

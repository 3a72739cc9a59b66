/*
 * Swaps vanilla container and recipe-book textures for palette-recoloured copies, built on first
 * request and cached per identifier. The cache belongs to one palette: when the theme's palette
 * changes, themed() clears it, releasing the uploaded textures, before building new ones. A failed
 * recolour caches the original identifier, so the vanilla texture is used for that palette from
 * then on.
 */
package dev.telvevik.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import dev.telvevik.theme.Palette;
import dev.telvevik.theme.TextureColors;
import dev.telvevik.theme.ThemeSettings;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Recolors vanilla container and recipe-book panel textures to match the current palette.
 */
public final class ContainerTextures {
    private static final Map<Identifier, Identifier> CACHE = new HashMap<>();
    /**
     * Palette the cached textures were built for; null after clear, so the next themed call starts
     * afresh.
     */
    private static Palette palette;

    private ContainerTextures() {
    }

    public static void clear() {
        Minecraft.getInstance().getTextureManager();
        CACHE.forEach((original, replacement) -> {
            // Failed recolors map to the vanilla texture itself, which must not be released.
            if (!original.equals(replacement)) FabricTextures.releaseLater(replacement);
        });
        CACHE.clear();
        palette = null;
    }

    public static Identifier themed(Identifier original) {
        ThemeSettings settings = ThemeManager.current();
        // The input is returned unchanged when rendering is off, container panels are disabled, or
        // the id is neither under minecraft's textures/gui/container/ nor the recipe book.
        if (!ThemeManager.rendering() || !settings.containerPanels()
                || !original.getNamespace().equals("minecraft")
                || (!original.getPath().startsWith("textures/gui/container/")
                && !original.getPath().equals("textures/gui/recipe_book.png"))) return original;
        if (!settings.palette().equals(palette)) {
            clear();
            palette = settings.palette();
        }
        return CACHE.computeIfAbsent(original, ContainerTextures::create);
    }

    private static Identifier create(Identifier original) {
        Minecraft minecraft = Minecraft.getInstance();
        try (InputStream stream = minecraft.getResourceManager().open(original)) {
            NativeImage image = NativeImage.read(stream);
            try {
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        // Each pixel, transparent ones included, is recoloured with the palette
                        // captured in themed().
                        image.setPixelABGR(x, y, TextureColors.recolor(
                                FabricTextures.swapRedBlue(image.getPixel(x, y)), palette));
                    }
                }
                return FabricTextures.upload("panel", image);
            } catch (Throwable throwable) {
                image.close();
                throw throwable;
            }
        } catch (Exception exception) {
            LogUtils.getLogger().warn("Could not theme panel texture {}", original, exception);
            // The original id becomes the cached result, which clear() recognises and does not
            // release.
            return original;
        }
    }

    public static int cachedCount() {
        return CACHE.size();
    }
}

// Stand-in for Minecraft's TextureManager: registered textures, and pack textures read on first use.
package net.minecraft.client.renderer.texture;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager implements PreparableReloadListener {
    private static final BufferedImage MISSING = missing();
    private final ResourceManager resources;
    private final Map<Identifier, DynamicTexture> registered = new HashMap<>();
    private final Map<Identifier, BufferedImage> loaded = new HashMap<>();

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = registered.put(id, texture);
        if (old != null && old != texture) { old.close(); }
    }

    public void release(Identifier id) {
        DynamicTexture texture = registered.remove(id);
        if (texture != null) { texture.close(); }
        loaded.remove(id);
    }

    /** The pixels to draw for a texture id: a registered texture, else the pack's PNG, else the missing texture. */
    public BufferedImage image(Identifier id) {
        DynamicTexture texture = registered.get(id);
        if (texture != null && texture.getPixels() != null) { return texture.getPixels().image(); }
        return loaded.computeIfAbsent(id, key -> {
            try (InputStream input = resources.open(key)) {
                BufferedImage image = ImageIO.read(input);
                if (image != null) { return image; }
            } catch (IOException e) {
                LogUtils.getLogger().warn("Failed to load texture {}: {}", key, e.toString());
            }
            return MISSING;
        });
    }

    @Override
    public CompletableFuture<Void> reload(SharedState state, Executor background, Executor game) {
        return CompletableFuture.runAsync(loaded::clear, game);
    }

    private static BufferedImage missing() {
        // This stub builds a 2x2 checker, while Minecraft's missing texture is 16 by 16 pixels
        // with 8 by 8 magenta and black quarters.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFF800F8);
        image.setRGB(1, 1, 0xFFF800F8);
        image.setRGB(1, 0, 0xFF000000);
        image.setRGB(0, 1, 0xFF000000);
        return image;
    }
}

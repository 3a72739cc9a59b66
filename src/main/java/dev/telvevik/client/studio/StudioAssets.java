/*
 * Caches decoded images and GPU textures of rendered button designs for editor previews. image()
 * reads a file from the background folder or a bundled resource, and button() renders a design
 * with the current theme through ButtonArtwork, uploads it and caches the texture. Both caches are
 * access-ordered maps that evict least recently used entries by count and by an estimate of 4
 * bytes per pixel, and evicted or cleared textures go to releaseLater. artwork blends normal and
 * hover renderings into one draw.
 */
package dev.telvevik.client.studio;

import com.mojang.blaze3d.platform.NativeImage;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.FabricTextures;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.ButtonArtwork;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioSettings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/** Client GPU resources used for editor previews. */
public final class StudioAssets {
	public record Texture(Identifier id, int width, int height) {}
	/**
	 * Holds the theme values button reads, so a theme change yields a new entry instead of a stale
	 * texture.
	 */
	private record Key(StudioSettings.Design d, ButtonShape shape, Palette p, ThemePreset preset, boolean decorations, int w, int h, boolean hover) {}
	/** Generated buttons and selected images are client-only editor state; keep both bounded. */
	private static final Map<Key, Texture> BUTTONS = new LinkedHashMap<>(32, .75f, true);
	/**
	 * The true argument orders iteration from least to most recently accessed, which both eviction
	 * loops rely on.
	 */
	private static final Map<String, BufferedImage> IMAGES = new LinkedHashMap<>(8, .75f, true);

	public static BufferedImage image(String source) throws IOException {
		BufferedImage cached = IMAGES.get(source);
		if (cached != null)
			return cached;
		BufferedImage image;
		// file: names resolve inside the background folder; any other source drops its first 8
		// characters and loads a bundled background PNG.
		if (source.startsWith("file:"))
			image = StudioFiles.image(BackgroundImages.folder().resolve(source.substring(5)));
		else
			try (InputStream in = Minecraft.getInstance().getResourceManager().open(StudioBridge.id("telvevik:textures/backgrounds/" + source.substring(8) + ".png"))) {
				image = ImageIO.read(in);
			}
		if (image == null)
			throw new IOException("Image could not be read.");
		// Estimated size at 4 bytes per pixel; 1920x1080 counts as 8,294,400 bytes.
		long bytes = image.getWidth() * (long) image.getHeight() * 4, retained = IMAGES.values().stream().mapToLong(i -> i.getWidth() * (long) i.getHeight() * 4).sum();
		Iterator<Map.Entry<String, BufferedImage>> it = IMAGES.entrySet().iterator();
		// Drops oldest images until fewer than 8 remain and the new one fits within 96 MiB; if the
		// map empties first, the image is stored anyway.
		while (it.hasNext() && (IMAGES.size() >= 8 || retained + bytes > 96L * 1024 * 1024)) {
			BufferedImage old = it.next().getValue();
			retained -= old.getWidth() * (long) old.getHeight() * 4;
			it.remove();
		}
		IMAGES.put(source, image);
		return image;
	}

	public static Texture upload(BufferedImage image) {
		// Copies each getRGB value into a fresh NativeImage before FabricTextures uploads it.
		var pixels = new NativeImage(image.getWidth(), image.getHeight(), false);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				pixels.setPixel(x, y, image.getRGB(x, y));
		var id = FabricTextures.upload("studio", pixels);
		return new Texture(id, image.getWidth(), image.getHeight());
	}

	public static void release(Texture t) {
		if (t != null)
			FabricTextures.releaseLater(t.id());
	}

	public static void clear() {
		BUTTONS.values().forEach(StudioAssets::release);
		BUTTONS.clear();
		IMAGES.clear();
	}

	public static Texture button(StudioSettings.Design d, int width, int height, boolean hover) {
		// Size is clamped to 1..1024 by 1..512, and the clamped size is part of the key.
		int w = Math.max(1, Math.min(1024, width)), h = Math.max(1, Math.min(512, height));
		ThemeSettings s = ThemeManager.current();
		var key = new Key(d, s.buttonShape(), s.palette(), s.preset(), s.decorations(), w, h, hover);
		var old = BUTTONS.get(key);
		if (old != null)
			return old;
		BufferedImage image = null;
		// An unreadable texture file is skipped and the design renders without the image.
		if (!d.texture().isEmpty()) try { image = image("file:" + d.texture()); } catch (IOException ignored) {}
		var texture = upload(ButtonArtwork.render(d, s.buttonShape(), s.palette(), w, h, hover, image, s.preset(), s.decorations()));
		long bytes = w * (long) h * 4, retained = BUTTONS.values().stream().mapToLong(i -> i.width() * (long) i.height() * 4).sum();
		var it = BUTTONS.entrySet().iterator();
		// Same eviction as image() but capped at 64 textures and 48 MiB, releasing each evicted
		// texture.
		while (it.hasNext() && (BUTTONS.size() >= 64 || retained + bytes > 48L * 1024 * 1024)) {
			var e = it.next();
			retained -= e.getValue().width() * (long) e.getValue().height() * 4;
			release(e.getValue());
			it.remove();
		}
		BUTTONS.put(key, texture);
		return texture;
	}

	public static void draw(GuiGraphicsExtractor g, Texture t, int x, int y, int w, int h, float alpha) {
		if (t == null || alpha <= 0)
			return;
		// Uses the whole texture as source and stretches it to w by h, tinted white at the given
		// alpha.
		g.blit(RenderPipelines.GUI_TEXTURED, t.id(), x, y, 0, 0, w, h, t.width(), t.height(), t.width(), t.height(), ARGB.white(alpha));
	}

	public static void artwork(GuiGraphicsExtractor g, StudioSettings.Design d, int x, int y, int w, int h, float hover, float opacity) {
		hover = Math.max(0, Math.min(1, hover));
		opacity = Math.max(0, Math.min(1, opacity));
		// Picks base so the base layer under hover at alpha a composites to opacity: base + a -
		// base * a = opacity; with opacity 0.8 and hover 0.5, a = 0.4 and base = 0.4 / 0.6 ≈
		// 0.667.
		float a = hover * opacity, base = a >= 1 ? 0 : opacity * (1 - hover) / (1 - a);
		draw(g, button(d, w, h, false), x, y, w, h, base);
		if (a > 0)
			draw(g, button(d, w, h, true), x, y, w, h, a);
	}
}

/*
 * Registers images as dynamic textures under fresh identifiers and queues textures for release on
 * a later tick. upload names each texture from a counter, releaseLater only adds an identifier to
 * a set, and releaseRetired releases every queued identifier and empties the set. swapRedBlue
 * exchanges the red and blue channels of a packed colour.
 */
package dev.telvevik.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class FabricTextures {
    private static long nextId;
    private static final Set<Identifier> RETIRED = new LinkedHashSet<>();

    private FabricTextures() {
    }

    public static Identifier upload(String name, NativeImage image) {
        // The counter keeps identifiers unique even when a name repeats, so two uploads named
        // "sky" get paths dynamic/sky/0 and dynamic/sky/1.
        Identifier id = Identifier.fromNamespaceAndPath("telvevik", "dynamic/" + name + '/' + nextId++);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> name, image));
        return id;
    }

    public static int swapRedBlue(int argb) {
        // Alpha and green stay in place while the low and high colour bytes trade places, so
        // 0xFF112233 becomes 0xFF332211.
        return argb & 0xff00ff00 | (argb >>> 16 & 0xff) | (argb & 0xff) << 16;
    }

    /**
     * Release is deferred. TelveVikClient drains this set at the start of each client tick.
     */
    public static void releaseLater(Identifier texture) {
        RETIRED.add(texture);
    }

    public static void releaseRetired() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        RETIRED.forEach(textures::release);
        RETIRED.clear();
    }
}

/*
 * Builds a built-in client resource pack over the folder from StudioSounds.packFolder() and hands
 * it to a consumer, beside small identifier and metadata helpers; packMetadata embeds the number
 * packFormat returns.
 */
package dev.telvevik.client.studio;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;

/** Pack repository and identifier helpers. */
public final class StudioBridge {
    public static Identifier id(String value) {
        return Identifier.parse(value);
    }

    public static int packFormat() {
        return 15;
    }

    /** The pack.mcmeta text of the custom sounds pack. */
    public static String packMetadata() {
        // With format 15 this yields {"pack":{"pack_format":15,...}}, so changing packFormat
        // updates this text too.
        return "{\"pack\":{\"pack_format\":" + packFormat() + ",\"description\":\"Menu Themes custom sounds\"}}";
    }

    /** Repository source that SoundPackMixin adds to the client pack repository. */
    public static void loadPack(Consumer<Pack> consumer) {
        // Position.TOP places this pack above the others, so its sounds take priority.
        Pack pack = Pack.readMetaAndCreate("telvevik/custom-sounds",
                Component.literal("Menu Themes custom sounds"),
                true,
                id -> new PathPackResources(id, StudioSounds.packFolder(), true),
                PackType.CLIENT_RESOURCES,
                Pack.Position.TOP,
                PackSource.BUILT_IN);
        // readMetaAndCreate gives null when the metadata can't be read; nothing is offered then.
        if (pack != null) consumer.accept(pack);
    }
}

package dev.telvevik.client.studio;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;

/** Forge pack repository and resource-location helpers. */
public final class StudioBridge {
    public static ResourceLocation id(String value) {
        return new ResourceLocation(value);
    }

    public static int packFormat() {
        return 15;
    }

    public static void packs(AddPackFindersEvent event) {
        // Only client resource packs get the custom sounds pack.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        event.addRepositorySource(consumer -> {
            Pack pack = Pack.m_245429_("telvevik/custom-sounds",
                    Component.m_237113_("Menu Themes custom sounds"),
                    true,
                    id -> new PathPackResources(id, StudioSounds.packFolder(), true),
                    PackType.CLIENT_RESOURCES,
                    Pack.Position.TOP,
                    PackSource.f_10528_);
            // Pack creation can yield null; only a built pack is offered to the repository.
            if (pack != null) consumer.accept(pack);
        });
    }
}

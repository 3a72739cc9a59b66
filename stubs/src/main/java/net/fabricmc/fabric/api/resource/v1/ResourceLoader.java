// Stand-in for Fabric API's ResourceLoader: adds a mod's reload listener to the game's resource reloads.
package net.fabricmc.fabric.api.resource.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();
    private final PackType type;
    private final Map<Identifier, PreparableReloadListener> listeners = new HashMap<>();

    private ResourceLoader(PackType type) { this.type = type; }
    public static ResourceLoader get(PackType type) { return LOADERS.computeIfAbsent(type, ResourceLoader::new); }

    public void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered for " + type);
        }
        // Server-data listeners are stored here but never run; Fabric API runs them on data pack
        // reloads.
        if (type == PackType.CLIENT_RESOURCES) {
            Minecraft.getInstance().getResourceManager().registerReloadListener(listener);
        }
    }
}

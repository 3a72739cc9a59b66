// Stand-in for Minecraft's resource manager: the selected packs (top ones win) and the reload listeners.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private volatile List<PackResources> packs = List.of();

    public InputStream open(Identifier id) throws IOException {
        for (PackResources pack : packs.reversed()) {
            InputStream input = pack.getResource(PackType.CLIENT_RESOURCES, id);
            if (input != null) { return input; }
        }
        throw new FileNotFoundException(id.toString());
    }

    /** The packs from bottom to top. */
    public List<PackResources> listPacks() { return packs; }
    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }

    public ReloadInstance createReload(Executor background, Executor game, List<PackResources> packs) {
        this.packs.forEach(PackResources::close);
        this.packs = List.copyOf(packs);
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(this);
        List<CompletableFuture<Void>> steps = new ArrayList<>();
        for (PreparableReloadListener listener : List.copyOf(listeners)) {
            try {
                // Listeners run with no barrier between their preparing and applying steps, unlike
                // Minecraft, where no listener applies until every listener has finished
                // preparing.
                steps.add(listener.reload(state, background, game));
            } catch (RuntimeException e) {
                steps.add(CompletableFuture.failedFuture(e));
            }
        }
        return new ReloadInstance(steps);
    }
}

// Stand-in for Minecraft's PreparableReloadListener: work redone on every resource reload.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

@FunctionalInterface
public interface PreparableReloadListener {
    /** Prepares on the background executor and applies on the game executor. */
    CompletableFuture<Void> reload(SharedState state, Executor background, Executor game);

    final class SharedState {
        private final ResourceManager resourceManager;

        public SharedState(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
        public ResourceManager resourceManager() { return resourceManager; }
    }
}

// Stand-in for Fabric API's SimpleReloadListener: prepare in the background, then apply on the game thread.
package net.fabricmc.fabric.api.resource.v1.reloader;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;

public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(SharedState state, Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> prepare(state), background).thenAcceptAsync(prepared -> apply(prepared, state), game);
    }

    protected abstract T prepare(SharedState state);

    protected abstract void apply(T prepared, SharedState state);
}

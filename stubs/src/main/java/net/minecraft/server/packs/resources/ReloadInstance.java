// Stand-in for Minecraft's ReloadInstance: the running reload's steps and progress.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ReloadInstance {
    private final List<CompletableFuture<Void>> steps;
    private final CompletableFuture<Void> all;

    public ReloadInstance(List<CompletableFuture<Void>> steps) {
        this.steps = steps;
        this.all = CompletableFuture.allOf(steps.toArray(CompletableFuture[]::new));
    }


    public float getActualProgress() {
        return steps.isEmpty() ? 1.0F : steps.stream().filter(CompletableFuture::isDone).count() / (float) steps.size();
    }

    public boolean isDone() { return all.isDone(); }

    /** Throws the first failure of the reload, if any. */
    public void checkExceptions() {
        if (all.isCompletedExceptionally()) { all.join(); }
    }
}

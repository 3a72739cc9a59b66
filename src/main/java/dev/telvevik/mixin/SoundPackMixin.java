/*
 * Appends one extra pack source, `StudioBridge::loadPack`, to any pack repository that is built
 * with the client pack source. The constructor's source array is rewritten before the constructor
 * body runs, and arrays without a client source are returned untouched.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.studio.StudioBridge;

import java.util.Arrays;

import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(PackRepository.class)
public abstract class SoundPackMixin {
    @ModifyVariable(method="<init>", argsOnly=true, at=@At("HEAD"))
    private static RepositorySource[] telvevik$sounds(RepositorySource[] sources) {
        if (Arrays.stream(sources).noneMatch(source->source instanceof ClientPackSource)) return sources;
        // The array grows by one, and the new source goes last, so three sources become four with
        // the added one at index 3.
        var all=Arrays.copyOf(sources,sources.length+1);
        all[sources.length]=StudioBridge::loadPack;
        return all;
    }
}

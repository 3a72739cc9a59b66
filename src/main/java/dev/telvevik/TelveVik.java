package dev.telvevik;

import dev.telvevik.client.TelveVikClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only setup is dispatched here, so a dedicated server never runs
 * TelveVikClient.initialize.
 */
@Mod("telvevik")
public final class TelveVik {
    public TelveVik() {
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> TelveVikClient::initialize);
    }
}

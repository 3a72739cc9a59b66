// Stand-in for Fabric Loader's mixin bootstrap: a java agent that applies the mods' mixins with the real Mixin.
package net.fabricmc.loader.impl.agent;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.Instrumentation;

import net.fabricmc.loader.impl.ModDiscovery;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private MixinAgent() {
    }

    // Mixin logs to stderr only: stdout belongs to the test runner's channel while premain runs.
    public static void premain(String args, Instrumentation instrumentation) {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        for (ModDiscovery.Mod mod : ModDiscovery.discover()) {
            for (String config : mod.mixins()) {
                Mixins.addConfiguration(config);
            }
        }
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinClassTransformer(transformer));
    }
}

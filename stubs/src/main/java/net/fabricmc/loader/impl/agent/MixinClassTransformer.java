// Stand-in for Fabric Loader's class transformation: hands each loaded class to Mixin; a failure halts the run.
package net.fabricmc.loader.impl.agent;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class MixinClassTransformer implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/",
            "org/spongepowered/", "com/llamalad7/mixinextras/", "net/fabricmc/loader/impl/agent/"};
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);
    private final IMixinTransformer transformer;

    MixinClassTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (className == null || loader == null || ACTIVE.get()) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        ACTIVE.set(true);
        try {
            String name = className.replace('/', '.');
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            return transformed == bytes ? null : transformed;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unchanged; a missing injection stops the run instead.
            System.err.println("Mixin failed on " + className + ", stopping");
            t.printStackTrace();
            System.err.flush();
            Runtime.getRuntime().halt(1);
            return null;
        } finally {
            ACTIVE.set(false);
        }
    }
}

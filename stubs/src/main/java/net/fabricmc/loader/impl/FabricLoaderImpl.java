// Stand-in for Fabric Loader's implementation: directories, the mods found on the class path, and their entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    /** System property naming the game directory (default run/); config files live in its config/ folder. */
    public static final String GAME_DIR_PROPERTY = "fabric.gameDir";
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Path gameDir = Path.of(System.getProperty(GAME_DIR_PROPERTY, "run")).toAbsolutePath().normalize();
    private final List<ModDiscovery.Mod> mods = ModDiscovery.discover();
    private final Map<String, List<?>> entrypoints = new HashMap<>();

    private FabricLoaderImpl() {
    }

    public List<ModDiscovery.Mod> getMods() {
        return mods;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> mod.id().equals(id));
    }

    /** Instances of every mod's entrypoint classes under the key, made once and then kept. */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        return (List<T>) entrypoints.computeIfAbsent(key, k -> {
            List<T> instances = new ArrayList<>();
            for (ModDiscovery.Mod mod : mods) {
                for (String name : mod.entrypoints().getOrDefault(k, List.of())) {
                    try {
                        instances.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create entrypoint " + name + " of mod " + mod.id(), e);
                    }
                }
            }
            return List.copyOf(instances);
        });
    }

    /** Called by the game once the client exists: runs every mod's client entrypoint. */
    public void invokeClientEntrypoints() {
        for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }
}

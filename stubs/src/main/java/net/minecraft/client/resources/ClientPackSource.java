// Stand-in for Minecraft's ClientPackSource: the vanilla pack and the mods' resources, found on the class path.
package net.minecraft.client.resources;

import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

public class ClientPackSource implements RepositorySource {
    /** Every class path root with an assets folder is a pack; the one holding assets/minecraft is "vanilla" and comes first. */
    @Override
    public void loadPacks(Consumer<Pack> consumer) {
        List<Pack> packs = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClientPackSource.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // Opened by an earlier reload.
                    }
                }
                Path root = Path.of(uri).getParent();
                boolean vanilla = Files.isDirectory(root.resolve("assets/minecraft"));
                PathPackResources probe = new PathPackResources("", root, true);
                // This stub makes each mod root a pack named after its namespaces, while
                // Minecraft's ClientPackSource offers only built-in packs: vanilla plus the
                // optional programmer art and high contrast ones.
                String id = vanilla ? "vanilla" : "mod/" + String.join(",", probe.getNamespaces(PackType.CLIENT_RESOURCES));
                Pack pack = new Pack(id, Component.literal(vanilla ? "Default" : id), true,
                        name -> new PathPackResources(name, root, true), Component.empty(), Pack.Position.BOTTOM, PackSource.BUILT_IN);
                if (vanilla) {
                    packs.addFirst(pack);
                } else {
                    packs.add(pack);
                }
            }
        } catch (Exception e) {
            LogUtils.getLogger().error("Could not list the class path packs", e);
        }
        packs.forEach(consumer);
    }
}

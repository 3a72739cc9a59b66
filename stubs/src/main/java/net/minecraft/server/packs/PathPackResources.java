// Stand-in for Minecraft's PathPackResources: a pack that is a folder (or a folder inside a jar).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;

    public PathPackResources(String name, Path root, boolean isBuiltin) {
        this.name = name;
        this.root = root;
    }

    @Override
    public InputStream getRootResource(String... path) throws IOException {
        return open(root.resolve(String.join("/", path)));
    }

    @Override
    public InputStream getResource(PackType type, Identifier id) throws IOException {
        return open(root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath()));
    }

    private static InputStream open(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        Path folder = root.resolve(type.getDirectory());
        if (Files.isDirectory(folder)) {
            try (Stream<Path> children = Files.list(folder)) {
                // This stub takes any folder name as a namespace, while Minecraft skips and logs
                // names that are not valid namespaces.
                children.filter(Files::isDirectory).map(child -> child.getFileName().toString().replace("/", ""))
                        .forEach(namespaces::add);
            } catch (IOException e) {
                return namespaces;
            }
        }
        return namespaces;
    }

    @Override public String packId() { return name; }

    @Override
    public void close() {
    }
}

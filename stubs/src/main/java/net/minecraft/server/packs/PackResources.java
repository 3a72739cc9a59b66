// Stand-in for Minecraft's PackResources: read access to one pack's files.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.minecraft.resources.Identifier;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root, such as pack.mcmeta, or null when the pack has none. */
    InputStream getRootResource(String... path) throws IOException;

    /** A resource of the given type, or null when the pack has none. */
    InputStream getResource(PackType type, Identifier id) throws IOException;

    Set<String> getNamespaces(PackType type);

    String packId();

    @Override
    void close();
}

// Stand-in for Minecraft's Pack: a named pack that opens its resources on demand.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final ResourcesSupplier resources;
    private final Position defaultPosition;

    public Pack(String id, Component title, boolean required, ResourcesSupplier resources, Component description,
                Position defaultPosition, PackSource packSource) {
        this.id = id;
        this.resources = resources;
        this.defaultPosition = defaultPosition;
    }

    /** Reads the pack's pack.mcmeta; a pack without readable metadata is left out (null). */
    public static Pack readMetaAndCreate(String id, Component title, boolean required, ResourcesSupplier resources,
                                         PackType type, Position position, PackSource source) {
        try (PackResources pack = resources.open(id); InputStream meta = pack.getRootResource("pack.mcmeta")) {
            if (meta == null) {
                LogUtils.getLogger().warn("Missing metadata in pack {}", id);
                return null;
            }
            // This stub reads only the description and leaves the type argument unused, while
            // Minecraft also checks the pack format against the game's and records the pack's
            // compatibility.
            JsonObject section = JsonParser.parseReader(new InputStreamReader(meta, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("pack");
            Component description = Component.literal(section.has("description") ? section.get("description").getAsString() : "");
            return new Pack(id, title, required, resources, description, position, source);
        } catch (Exception e) {
            LogUtils.getLogger().warn("Failed to read metadata of pack {}", id, e);
            return null;
        }
    }

    public String getId() { return id; }
    public Position getDefaultPosition() { return defaultPosition; }
    public PackResources open() { return resources.open(id); }

    public enum Position {
        TOP, BOTTOM
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String id);
    }
}

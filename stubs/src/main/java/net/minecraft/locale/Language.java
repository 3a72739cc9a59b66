// Stand-in for Minecraft's Language: the loaded en_us translations.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }
    public static Language getInstance() { return instance; }
    public static void inject(Map<String, String> entries) { instance = new Language(Map.copyOf(entries)); }

    /** Every pack's lang/en_us.json in every namespace, later packs overriding earlier ones. */
    public static Map<String, String> loadFrom(ResourceManager resources) {
        // This stub reads only en_us, whatever language is chosen, while Minecraft loads the
        // selected language over en_us.
        Map<String, String> entries = new HashMap<>();
        for (PackResources pack : resources.listPacks()) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                Identifier file = Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json");
                try (InputStream input = pack.getResource(PackType.CLIENT_RESOURCES, file)) {
                    if (input != null) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                                new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                            entries.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtils.getLogger().warn("Skipped language file {} in {}: {}", file, pack.packId(), e.toString());
                }
            }
        }
        return entries;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}

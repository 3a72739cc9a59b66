// Stand-in for Minecraft's SoundManager: sound events from the packs' sounds.json; playing writes a log line.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

public class SoundManager implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private volatile Map<Identifier, WeighedSoundEvents> registry = Map.of();

    public WeighedSoundEvents getSoundEvent(Identifier id) { return registry.get(id); }

    public void play(SimpleSoundInstance sound) {
        if (registry.get(sound.getIdentifier()) == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getIdentifier());
            return;
        }
        // This stub only logs the sound, while Minecraft hands it to the sound engine to be heard.
        LOGGER.info("Playing sound {} (volume {}, pitch {})", sound.getIdentifier(), sound.getVolume(), sound.getPitch());
    }

    @Override
    public CompletableFuture<Void> reload(SharedState state, Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> prepare(state.resourceManager()), background)
                .thenAcceptAsync(events -> registry = events, game);
    }

    /** Every pack's sounds.json in every namespace; "replace" drops what lower packs listed for an event. */
    private static Map<Identifier, WeighedSoundEvents> prepare(ResourceManager resources) {
        Map<Identifier, List<String>> sounds = new HashMap<>();
        for (PackResources pack : resources.listPacks()) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                Identifier file = Identifier.fromNamespaceAndPath(namespace, "sounds.json");
                try (InputStream input = pack.getResource(PackType.CLIENT_RESOURCES, file)) {
                    if (input == null) { continue; }
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        JsonObject event = entry.getValue().getAsJsonObject();
                        List<String> names = sounds.computeIfAbsent(Identifier.fromNamespaceAndPath(namespace, entry.getKey()),
                                id -> new ArrayList<>());
                        if (event.has("replace") && event.get("replace").getAsBoolean()) { names.clear(); }
                        for (JsonElement sound : event.getAsJsonArray("sounds")) {
                            // This stub keeps only each sound's name, while Minecraft also reads
                            // weight, volume, pitch, streaming and the event type that points to
                            // another sound event.
                            names.add(sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Invalid {} in resourcepack: '{}'", file, pack.packId(), e);
                }
            }
        }
        Map<Identifier, WeighedSoundEvents> events = new HashMap<>();
        sounds.forEach((id, names) -> events.put(id, new WeighedSoundEvents(List.copyOf(names))));
        return Map.copyOf(events);
    }
}

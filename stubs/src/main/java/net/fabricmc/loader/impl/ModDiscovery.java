// Stand-in for Fabric Loader's mod discovery: reads every fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModDiscovery {
    /** One fabric.mod.json: the mod id, its entrypoint class names by key, and its mixin config names. */
    public record Mod(String id, Map<String, List<String>> entrypoints, List<String> mixins) {
    }

    private ModDiscovery() {
    }

    /** Reads every fabric.mod.json the system class loader can see, in class path order. */
    public static List<Mod> discover() {
        List<Mod> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    Map<String, List<String>> entrypoints = new LinkedHashMap<>();
                    if (json.has("entrypoints")) {
                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                            entrypoints.put(entry.getKey(), strings(entry.getValue()));
                        }
                    }
                    List<String> mixins = json.has("mixins") ? strings(json.get("mixins")) : List.of();
                    found.add(new Mod(json.get("id").getAsString(), entrypoints, mixins));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            values.add(element.getAsString());
        }
        return values;
    }
}

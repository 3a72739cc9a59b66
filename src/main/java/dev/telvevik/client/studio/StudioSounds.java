/*
 * Lists user OGG files from a sounds folder and copies each valid one into a generated resource
 * pack under a content-hash name. It records which registered sound event each original file name
 * maps to, and widget clicks are redirected to the chosen sound. rebuild fills EVENTS, and play
 * reads EVENTS for "file:" options, so a custom sound resolves only after a rebuild. refresh runs
 * rebuild and then reloads resource packs so the new sounds.json is registered. replace runs for
 * each widget click sound and decides whether the vanilla click is suppressed.
 */
package dev.telvevik.client.studio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Custom click sounds and silent mode. */
public final class StudioSounds {
    /**
     * Maps a file name as returned by files() to its event id "telvevik:studio.<hash>"; rebuild
     * clears and refills it.
     */
    private static final Map<String, String> EVENTS = new HashMap<>();
    /**
     * "silent" is not a sound event: play treats it as handled and plays nothing, which mutes the
     * click.
     */
    public static final List<String> BUILTINS = List.of(
            "minecraft:ui.button.click", "minecraft:block.note_block.harp",
            "minecraft:block.note_block.pling", "minecraft:block.note_block.bell",
            "minecraft:block.note_block.chime", "minecraft:block.amethyst_block.hit",
            "minecraft:entity.experience_orb.pickup", "minecraft:item.book.page_turn",
            "minecraft:block.wooden_button.click_on", "silent");

    public static Path folder() { return StudioManager.folder().resolve("sounds"); }
    public static Path packFolder() { return StudioManager.folder().resolve("studio/soundpack"); }

    /**
     * Creates the folder if missing, then keeps regular files whose names pass
     * StudioSettings.validOgg, sorted by name and capped at 128 entries; any I/O failure yields an
     * empty list.
     */
    public static List<String> files() {
        try {
            Files.createDirectories(folder());
            try (Stream<Path> files = Files.list(folder())) {
                return files.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                        .filter(StudioSettings::validOgg).sorted().limit(128L).toList();
            }
        } catch (IOException e) { return List.of(); }
    }

    /**
     * Built-ins come first, then each file as "file:<name>", the form that play resolves through
     * EVENTS.
     */
    public static List<String> options() {
        List<String> result = new ArrayList<>(BUILTINS);
        files().forEach(n -> result.add("file:" + n));
        return result;
    }

    public static String rebuild() throws IOException {
        Files.createDirectories(packFolder());
        Path soundDir = packFolder().resolve("assets/telvevik/sounds/studio");
        Files.createDirectories(soundDir);
        // Clearing first means a file that is now skipped or removed no longer resolves to an
        // event.
        EVENTS.clear();
        JsonObject sounds = new JsonObject();
        long total = 0L; int skipped = 0;
        Set<String> used = new HashSet<>();
        for (String name : files()) {
            try {
                Path file = folder().resolve(name);
                if (Files.size(file) > StudioFiles.SOUND_LIMIT) throw new IOException("Too large");
                byte[] bytes = Files.readAllBytes(file);
                StudioFiles.validate(bytes, true); total += bytes.length;
                // 67108864 bytes is the 64 MiB in the message; total already includes this file
                // when checked, so once it passes the cap this file and every later one are
                // skipped.
                if (total > 67108864L) throw new IOException("Sound library is larger than 64 MiB");
                // The first 32 hash characters name both the copied file and the event, so two
                // files with identical bytes share one target and one event.
                String hash = StudioFiles.hash(bytes).substring(0, 32), event = "studio." + hash;
                used.add(hash + ".ogg");
                Path target = soundDir.resolve(hash + ".ogg");
                // An existing target is left as is, since its name already follows from the same
                // content.
                if (!Files.exists(target)) Files.write(target, bytes);
                JsonObject sound = new JsonObject(); JsonArray names = new JsonArray();
                // "telvevik:studio/<hash>" refers to assets/telvevik/sounds/studio/<hash>.ogg
                // written just above.
                names.add("telvevik:studio/" + hash); sound.add("sounds", names); sounds.add(event, sound);
                EVENTS.put(name, "telvevik:" + event);
            } catch (IOException e) {
                // A bad file only counts and logs; the remaining files are still processed.
                skipped++;
                LogUtils.getLogger().warn("Skipped custom click sound {}: {}", name, e.getMessage());
            }
        }
        // Deletes every copied sound not produced in this run, so removed or changed user files
        // leave no stale copies in the pack.
        try (Stream<Path> paths = Files.list(soundDir)) {
            for (Path p : paths.toList()) if (!used.contains(p.getFileName().toString())) Files.deleteIfExists(p);
        }
        Files.writeString(packFolder().resolve("assets/telvevik/sounds.json"), sounds.toString());
        Files.writeString(packFolder().resolve("pack.mcmeta"), StudioBridge.packMetadata());
        // For example, two failed files give "Refreshed; skipped 2 invalid/oversized OGG files."
        return skipped == 0 ? "Custom sounds refreshed." : "Refreshed; skipped " + skipped + " invalid/oversized OGG files.";
    }

    /** Returns true when theme handling has consumed the vanilla click. */
    public static boolean replace(SoundManager manager, AbstractWidget widget) {
        // Returning false lets the vanilla click play unchanged.
        if (!ThemeManager.current().enabled() || ScreenBackdrops.protectedScreen()) return false;
        StudioSettings.Behavior behavior = StudioManager.behavior();
        StudioSettings.Design design = StudioRuntime.design(widget);
        // A widget design's own sound wins; with no design or an empty design sound, the behavior
        // default is used.
        String sound = design == null || design.sound().isEmpty() ? behavior.sound() : design.sound();
        // The default click at 100% volume and pitch matches vanilla, so the vanilla sound is
        // kept.
        if (sound.equals("minecraft:ui.button.click") && behavior.volume() == 100 && behavior.pitch() == 100)
            return false;
        return play(manager, sound, behavior.volume(), behavior.pitch());
    }

    public static boolean play(SoundManager manager, String sound, int volume, int pitch) {
        // Volume 0 or "silent" reports the click as handled without playing anything.
        if (sound.equals("silent") || volume == 0) return true;
        String event = sound.startsWith("file:") ? EVENTS.get(sound.substring(5)) : sound;
        // A file name missing from EVENTS (not rebuilt yet, or skipped) falls back to the vanilla
        // click.
        if (event == null) return false;
        Identifier id = StudioBridge.id(event);
        // An id the sound manager does not know, such as a pack not yet reloaded, also falls back.
        if (manager.getSoundEvent(id) == null) return false;
        // Volume and pitch are percentages; volume 80 and pitch 150 play at pitch 1.5 and volume
        // 0.25 × 0.8 = 0.2.
        manager.play(SimpleSoundInstance.forUI(SoundEvent.createVariableRangeEvent(id),
                pitch / 100F, 0.25F * volume / 100F));
        return true;
    }

    /** Rebuilds the sound pack, then reloads the resource packs. */
    public static void refresh(Runnable done, Consumer<String> status) {
        try {
            // If rebuild throws, only the status is set: no reload happens and done is not run.
            String result = rebuild();
            // The callback hops to the client thread before touching status and done; done runs
            // whether the reload succeeded or failed.
            Minecraft.getInstance().reloadResourcePacks().whenComplete((ok, error) ->
                    Minecraft.getInstance().execute(() -> { status.accept(error == null ? result
                            : "Sound reload failed; see game log."); done.run(); }));
        } catch (IOException e) { status.accept(e.getMessage()); }
    }
}

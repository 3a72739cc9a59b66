package dev.telvevik.theme.studio;

import com.google.gson.JsonParser;

import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.media.MediaFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Hashing, checks and sharing of the files a studio project uses. A shared ZIP holds
 * project.json, backgrounds/NAME for each custom image and sounds/NAME for each custom sound.
 */
public final class StudioFiles {
    /** A custom sound may hold up to 8 MiB. */
    public static final int SOUND_LIMIT = 8 * 1024 * 1024;
    /** At most 256 entries and 256 MiB unpacked in one shared ZIP. */
    private static final int ENTRY_LIMIT = 256;
    private static final long PACK_LIMIT = 2 * MediaFiles.MEDIA_LIMIT;
    private static final String PROJECT = "project.json", BACKGROUNDS = "backgrounds/", SOUNDS = "sounds/";

    private StudioFiles() {}

    /** SHA-256 of the bytes as 64 lower-case hexadecimal characters. */
    public static String hash(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a still image within the same size and dimension limits as MediaFiles. */
    public static BufferedImage image(Path path) throws IOException {
        return MediaFiles.image(path);
    }

    /**
     * With sound set, accepts only an Ogg Vorbis file of at most 8 MiB: the first page must carry
     * the "OggS" capture pattern, version 0, the beginning-of-stream flag, and start with the Vorbis
     * identification header (packet type 1 and "vorbis"). Otherwise the bytes are checked as media.
     */
    public static void validate(byte[] bytes, boolean sound) throws IOException {
        if (!sound) {
            MediaFiles.validate(bytes);
            return;
        }
        if (bytes.length > SOUND_LIMIT) throw new IOException("Sound exceeds 8 MiB.");
        // The page header is 27 bytes, followed by the segment table whose length is at byte 26.
        int packet = bytes.length < 27 ? -1 : 27 + (bytes[26] & 255);
        if (packet < 0 || bytes.length < packet + 7
                || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("OggS")
                || bytes[4] != 0 || (bytes[5] & 2) == 0 || bytes[packet] != 1
                || !new String(bytes, packet + 1, 6, StandardCharsets.US_ASCII).equals("vorbis")) {
            throw new IOException("Choose an OGG Vorbis sound.");
        }
    }

    /**
     * Writes the project JSON and every custom image and sound the project names. A named file
     * that is missing stops the export.
     */
    public static void exportPack(Path zip, StudioProject project, Path backgroundsFolder, Path soundsFolder) throws IOException {
        byte[] json = StudioStore.json(project).getBytes(StandardCharsets.UTF_8);
        if (json.length > StudioStore.JSON_LIMIT) throw new IOException("Project exceeds 8 MiB of editor data.");
        Set<String> images = new LinkedHashSet<>(), sounds = new LinkedHashSet<>();
        references(project, images, sounds);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            put(out, PROJECT, json);
            for (String name : images) put(out, BACKGROUNDS + name, read(backgroundsFolder.resolve(name)));
            for (String name : sounds) put(out, SOUNDS + name, read(soundsFolder.resolve(name)));
        }
    }

    /**
     * Reads and checks the whole ZIP before writing anything: only project.json and bare file
     * names under backgrounds/ and sounds/ are allowed, each within its size limit and of its
     * kind. Images then go into the backgrounds folder and sounds into the sounds folder.
     */
    public static StudioProject importPack(Path zip, Path backgroundsFolder, Path soundsFolder) throws IOException {
        String json = null;
        Map<String, byte[]> images = new LinkedHashMap<>(), sounds = new LinkedHashMap<>();
        long total = 0;
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (++count > ENTRY_LIMIT) throw new IOException("ZIP has too many entries.");
                String name = entry.getName();
                if (entry.isDirectory() && (name.equals(BACKGROUNDS) || name.equals(SOUNDS))) continue;
                String file = name.substring(name.indexOf('/') + 1);
                byte[] bytes;
                if (name.equals(PROJECT) && json == null) {
                    bytes = read(in, StudioStore.JSON_LIMIT);
                    json = new String(bytes, StandardCharsets.UTF_8);
                } else if (name.equals(BACKGROUNDS + file) && MediaFiles.valid(file) && !images.containsKey(file)) {
                    bytes = read(in, MediaFiles.MEDIA_LIMIT);
                    MediaFiles.validate(bytes);
                    images.put(file, bytes);
                } else if (name.equals(SOUNDS + file) && StudioSettings.validOgg(file) && !sounds.containsKey(file)) {
                    bytes = read(in, SOUND_LIMIT);
                    validate(bytes, true);
                    sounds.put(file, bytes);
                } else {
                    throw new IOException("Unexpected ZIP entry: " + name);
                }
                total += bytes.length;
                if (total > PACK_LIMIT) throw new IOException("ZIP contents exceed 256 MiB.");
            }
        }
        if (json == null) throw new IOException("ZIP has no project.json.");
        StudioProject project;
        try {
            project = StudioStore.decode(JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            throw new IOException("Invalid editor project: " + e.getMessage(), e);
        }
        write(backgroundsFolder, images);
        write(soundsFolder, sounds);
        return project;
    }

    /** Collects the custom image and sound file names a project uses. */
    private static void references(StudioProject project, Set<String> images, Set<String> sounds) {
        BackgroundOptions background = project.theme().background();
        if (background.source() == BackgroundOptions.Source.CUSTOM) images.add(background.customFile());
        StudioSettings edits = project.edits();
        if (!edits.buttonTexture().isEmpty()) images.add(edits.buttonTexture());
        for (StudioSettings.ImageLayer layer : edits.canvas().layers()) {
            if (layer.source().startsWith("file:")) images.add(layer.source().substring(5));
        }
        sound(edits.behavior().sound(), sounds);
        for (Map<String, StudioSettings.Design> menu : edits.screens().values()) {
            for (StudioSettings.Design design : menu.values()) {
                if (!design.texture().isEmpty()) images.add(design.texture());
                sound(design.sound(), sounds);
            }
        }
    }

    private static void sound(String value, Set<String> sounds) {
        if (value.startsWith("file:")) sounds.add(value.substring(5));
    }

    private static byte[] read(Path file) throws IOException {
        if (!Files.isRegularFile(file)) throw new IOException("Missing project file: " + file.getFileName());
        return Files.readAllBytes(file);
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    /** Reads the current entry, failing as soon as it grows past the limit. */
    private static byte[] read(InputStream in, long limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            if (out.size() + (long) n > limit) throw new IOException("ZIP entry is too large.");
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Each name is a bare file name, so the target always lies directly inside the folder. */
    private static void write(Path folder, Map<String, byte[]> files) throws IOException {
        if (files.isEmpty()) return;
        Files.createDirectories(folder);
        Path root = folder.toAbsolutePath().normalize();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path target = root.resolve(file.getKey()).normalize();
            if (!root.equals(target.getParent())) throw new IOException("Unsafe ZIP entry: " + file.getKey());
            Files.write(target, file.getValue());
        }
    }
}

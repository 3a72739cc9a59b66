/*
 * Keeps at most one MediaSession decoding a background media file and turns its newest frame into
 * a texture for drawing. get starts a new session whenever the file, frame rate, resolution or
 * executable changes. It uploads a frame only when its sequence number differs from the last one
 * uploaded, and releases the previous texture afterwards. clear closes the session and releases
 * the texture, and a shutdown hook closes any session still running when the JVM exits.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.media.MediaSession;

public final class BackgroundMedia {
    /**
     * Volatile because the shutdown hook reads it from its own thread.
     */
    private static volatile MediaSession session;
    private static String key = "";
    private static String name = "";
    private static long uploaded = -1;
    private static StudioAssets.Texture texture;

    static {
        Runtime.getRuntime()
                .addShutdownHook(new Thread(() -> {
                            MediaSession active = session;
                            if (active != null) active.close();
                        },
                        "TelveVik-media-shutdown"));
    }

    private BackgroundMedia() {}

    public static StudioAssets.Texture get(String file) {
        ThemeSettings settings = ThemeManager.current();
        BackgroundOptions b = settings.background();
        // Any change in file, fps, resolution or executable yields a different key, which restarts
        // the session below.
        String next = file
                + "|"
                + b.mediaFps()
                + "|"
                + b.mediaResolution()
                + "|"
                + MediaSettings.executable();
        // Playback pauses when motion is disabled or the background's media is set not to play.
        boolean paused = !settings.motionEnabled() || !b.mediaPlaying();
        // While a render override is active, a request for another file gets null instead of
        // replacing the open session.
        if (ThemeManager.renderOverrideActive() && !file.equals(name) && session != null && !session.closed()) return null;
        // A session that closed with an error is kept, so error() can still report it; one that
        // closed cleanly is restarted.
        if (!next.equals(key) || session == null || (session.closed() && session.error() == null)) {
            clear();
            key = next;
            name = file;
            session = new MediaSession(
                    dev.telvevik.client.BackgroundImages.folder().resolve(file),
                    MediaSettings.executable(),
                    b.mediaFps(),
                    b.mediaResolution(),
                    paused);
        }
        session.touch(paused);
        MediaSession.Frame frame = session.frame();
        // The new texture is uploaded before the old one is released, so a failed upload leaves
        // nothing dangling.
        if (frame != null && frame.sequence() != uploaded) {
            StudioAssets.Texture old = texture;
            texture = StudioAssets.upload(frame.image());
            uploaded = frame.sequence();
            StudioAssets.release(old);
        }
        return texture;
    }

    /**
     * Reports an error only for the file the current session plays; any other file gives null.
     */
    public static String error(String file) {
        return file.equals(name) && session != null ? session.error() : null;
    }

    public static long frameSequence() {
        return uploaded;
    }

    public static void clear() {
        if (session != null) session.close();
        session = null;
        key = "";
        name = "";
        uploaded = -1;
        StudioAssets.release(texture);
        texture = null;
    }
}

/*
 * Plays a GIF or a video on a daemon thread and exposes the newest decoded frame for polling. GIFs
 * go through GifDecoder in an endless loop; other files are decoded by an FFmpeg process streaming
 * PPM frames through a pipe. Callers must call touch regularly, because four seconds without it
 * closes the session. A watchdog also closes it if no frame arrives within 15 seconds. State
 * crosses threads through volatile fields and atomics, and close may run from any thread.
 */
package dev.telvevik.theme.media;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaSession implements AutoCloseable {
	/**
	 * sequence rises by one per published frame, so a poller can spot a new frame by comparing
	 * numbers.
	 */
	public record Frame(long sequence, BufferedImage image) {}

	private final AtomicReference<Frame> latest = new AtomicReference<>();
	private final AtomicLong sequence = new AtomicLong();
	private final Thread worker;
	private volatile boolean closed;
	private volatile boolean paused;
	private volatile long touched = System.nanoTime();
	private volatile String error;
	private volatile Process process;

	public MediaSession(Path path, String ffmpeg, int fps, int resolution, boolean paused) {
		this.paused = paused;
		worker = new Thread(() -> {
			try {
				if(MediaFiles.extension(path.getFileName().toString()).equals("gif")) gif(path);
				else video(path, ffmpeg, fps, resolution);
			} catch(Exception e) {
				// Errors after close are dropped, since closing kills the process and interrupts
				// the worker. A FileNotFoundException carries the FFmpeg hint and is shown
				// unprefixed.
				if(!closed) error = e instanceof FileNotFoundException ? e.getMessage() : "Cannot play media: " + e.getMessage();
			} finally {
				// Whatever the exit path, the session is marked closed and any FFmpeg process is
				// killed.
				closed = true;
				var p = process;
				if(p != null) p.destroyForcibly();
			}
		}, "TelveVik-media");
		worker.setDaemon(true);
		worker.start();
		var started = System.nanoTime();
		var guard = new Thread(() -> {
			try {
				while(!closed) {
					Thread.sleep(250);
					// live() also applies the idle timeout, so an untouched session closes even
					// while the worker is blocked.
					if(!live()) return;
					// 15 seconds in nanoseconds, counted from construction; it only fires if no
					// frame has been published yet.
					if(latest.get() == null && System.nanoTime() - started > 15_000_000_000L) {
						error = "Media decoder timed out. Check the file and FFmpeg path.";
						close();
					}
				}
			} catch(InterruptedException ignored) {}
		}, "TelveVik-media-watchdog");
		guard.setDaemon(true);
		guard.start();
	}

	public void touch(boolean pause) {
		touched = System.nanoTime();
		paused = pause;
	}

	public Frame frame() {
		return latest.get();
	}

	public String error() {
		return error;
	}

	public boolean closed() {
		return closed;
	}

	// Closes the session once nobody has touched it for four seconds.
	private boolean live() {
		// 4 seconds in nanoseconds since the last touch.
		if(System.nanoTime() - touched > 4_000_000_000L) close();
		return !closed;
	}

	private void publish(BufferedImage image, int delayMillis) throws InterruptedException {
		latest.set(new Frame(sequence.incrementAndGet(), image));
		long until = System.nanoTime() + delayMillis * 1_000_000L;
		while(live() && (paused || System.nanoTime() < until)) {
			Thread.sleep(10);
			// While paused the deadline keeps moving forward, so after resuming the frame still
			// shows for its full delay.
			if(paused) until = System.nanoTime() + delayMillis * 1_000_000L;
		}
	}

	private void gif(Path path) throws Exception {
		while(live()) {
			// Each pass reopens the file, so the GIF loops until the session closes.
			try(var gif = new GifDecoder(path)) {
				boolean any = false;
				for(GifDecoder.Frame frame; live() && (frame = gif.next()) != null; ) {
					any = true;
					publish(frame.image(), frame.delayMillis());
				}
				// A file with no frames ends playback with an error instead of reopening it
				// forever.
				if(!any) throw new IOException("GIF contains no frames.");
			}
		}
	}

	public static List<String> videoCommand(Path path, String ffmpeg, int fps, int resolution) {
		// Resolution is bucketed: 900 gives a 720 height cap and a 1280 width cap; anything below
		// 720 gives 480 and 853.
		int maxHeight = resolution >= 1080 ? 1080 : resolution >= 720 ? 720 : 480;
		int maxWidth = maxHeight * 16 / 9;
		// fps is clamped to 5–60, input loops forever, only the first video stream is kept, and
		// frames leave on stdout as PPM images.
		return List.of(ffmpeg, "-hide_banner", "-loglevel", "error", "-nostdin", "-max_alloc", "67108864", "-threads", "2", "-filter_threads", "1", "-protocol_whitelist", "file,pipe", "-stream_loop", "-1", "-i", path.toAbsolutePath().toString(), "-map", "0:v:0", "-an", "-sn", "-dn", "-vf", "fps=" + Math.max(5, Math.min(60, fps)) + ",scale=w='min(iw," + maxWidth + ")':h='min(ih," + maxHeight + ")':force_original_aspect_ratio=decrease", "-threads", "1", "-f", "image2pipe", "-vcodec", "ppm", "pipe:1");
	}

	private void video(Path path, String configured, int fps, int resolution) throws Exception {
		try {
			process = new ProcessBuilder(videoCommand(path, configured, fps, resolution)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch(IOException e) {
			// Any start failure is reported as missing FFmpeg; the FileNotFoundException type
			// keeps the message free of the "Cannot play media" prefix.
			throw new FileNotFoundException("Video/APNG playback needs FFmpeg. Install it or set its executable in Scene → Video decoder. GIF needs no extra software.");
		}
		try(var in = new BufferedInputStream(process.getInputStream(), 131072)) {
			while(live()) {
				BufferedImage frame = readPpm(in);
				// null means the pipe ended cleanly between frames.
				if(frame == null) throw new IOException("FFmpeg could not decode this file. Try an MP4 (H.264) or WebM video.");
				// Frame delay follows the clamped fps: 30 gives 33 ms, 60 gives 16 ms.
				publish(frame, Math.max(16, 1000 / Math.max(5, Math.min(60, fps))));
			}
		}
	}

	private static String token(InputStream in) throws IOException {
		var text = new StringBuilder();
		int b;
		do {
			// A '#' skips to the end of the line, as PPM headers allow comments.
			if((b = in.read()) == '#') while(b != -1 && b != '\n') b = in.read();
		} while(b >= 0 && Character.isWhitespace(b));
		while(b >= 0 && !Character.isWhitespace(b)) {
			// Tokens are capped at 21 characters so a corrupt header cannot grow unbounded.
			if(text.length() > 20) throw new IOException("Invalid decoder frame header.");
			text.append((char) b);
			b = in.read();
		}
		return text.toString();
	}

	public static BufferedImage readPpm(InputStream in) throws IOException {
		String magic = token(in);
		// An empty first token means the stream ended before another frame began.
		if(magic.isEmpty()) return null;
		if(!magic.equals("P6")) throw new IOException("Invalid decoder frame.");
		int width, height, max;
		try {
			width = Integer.parseInt(token(in));
			height = Integer.parseInt(token(in));
			max = Integer.parseInt(token(in));
		} catch(NumberFormatException e) {
			throw new IOException("Invalid frame dimensions.");
		}
		// Only maxval 255 is accepted, so each channel is exactly one byte; at most 1920×1080×3
		// bytes, which fits in an int.
		if(width < 1 || height < 1 || width > 1920 || height > 1080 || max != 255)
			throw new IOException("Decoder frame exceeds 1080p.");
		byte[] pixels = in.readNBytes(width * height * 3);
		if(pixels.length != width * height * 3) throw new EOFException("Incomplete video frame.");
		var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] rgba = new int[width * height];
		for(int i = 0; i < rgba.length; i++) {
			rgba[i] = 0xFF000000 | (pixels[i * 3] & 255) << 16 | (pixels[i * 3 + 1] & 255) << 8 | pixels[i * 3 + 2] & 255;
		}
		image.setRGB(0, 0, width, height, rgba, 0, width);
		return image;
	}

	@Override public void close() {
		closed = true;
		var p = process;
		if(p != null) p.destroyForcibly();
		// When close is reached from live() inside the worker, the worker is not interrupted; the
		// closed flag ends its loops.
		if(Thread.currentThread() != worker) worker.interrupt();
	}
}

/*
 * Decodes a GIF file one frame at a time into full-canvas ARGB snapshots, applying each frame's
 * disposal rule before the next frame is drawn. The constructor opens the file with the first
 * ImageIO GIF reader and sizes a canvas from the logical screen. It fills that canvas with the
 * global background colour unless the first frame declares a transparent colour. Each next() call
 * undoes the last frame as its disposal asks, records the current frame's disposal and rectangle,
 * draws it, and returns a copy, so calls must run in order over the shared canvas.
 */
package dev.telvevik.theme.media;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

public final class GifDecoder implements AutoCloseable {
	public record Frame(BufferedImage image, int delayMillis) {}
	private final ImageInputStream stream;
	private final ImageReader reader;
	private final BufferedImage canvas;
	private BufferedImage previous;
	/**
	 * index counts frames already returned; oldX, oldY, oldW and oldH hold the rectangle of the
	 * last drawn frame, which the next call clears under restoreToBackgroundColor.
	 */
	private int index, oldX, oldY, oldW, oldH;
	/**
	 * Disposal of the last drawn frame, applied at the start of the following call; "none" makes
	 * the first call skip disposal.
	 */
	private String disposal = "none";
	private int backgroundArgb;
	/**
	 * True when the last drawn frame declared a transparent colour, so its disposal clears to
	 * fully transparent rather than to backgroundArgb.
	 */
	private boolean clearBackground;

	public GifDecoder(Path path) throws IOException {
		// The size is checked before the file is opened, so an oversized file never reaches the
		// reader.
		if(Files.size(path) > MediaFiles.MEDIA_LIMIT) throw new IOException("GIF must be smaller than 128 MiB.");
		stream = ImageIO.createImageInputStream(path.toFile());
		var readers = ImageIO.getImageReadersByFormatName("gif");
		reader = readers.next();
		try {
			reader.setInput(stream, false, false);
			Node gif = reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
			Node descriptor = child(gif, "LogicalScreenDescriptor");
			// The logical screen size comes from stream metadata; when it is missing or
			// unparsable, the first frame's own size is used.
			int width = number(descriptor, "logicalScreenWidth", reader.getWidth(0));
			int height = number(descriptor, "logicalScreenHeight", reader.getHeight(0));
			MediaFiles.dimensions(width, height, 2048);
			canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Node palette = child(gif, "GlobalColorTable");
			int backgroundIndex = number(palette, "backgroundColorIndex", 0);
			// Finds the global palette entry whose index equals backgroundColorIndex; entry 3 with
			// red 255, green 0, blue 0 gives 0xFFFF0000. With no global table, backgroundArgb
			// stays 0.
			for(var c = palette == null ? null : palette.getFirstChild(); c != null; c = c.getNextSibling())
				if(number(c, "index", -1) == backgroundIndex) backgroundArgb = 0xFF000000 | number(c, "red", 0) << 16 | number(c, "green", 0) << 8 | number(c, "blue", 0);
			Node first = child(reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0"), "GraphicControlExtension");
			// Only the first frame's transparency flag decides whether the canvas starts filled or
			// transparent.
			clearBackground = attribute(first, "transparentColorFlag", "FALSE").equalsIgnoreCase("TRUE");
			if(!clearBackground) {
				var g = canvas.createGraphics();
				g.setColor(new Color(backgroundArgb, true));
				g.fillRect(0, 0, width, height);
				g.dispose();
			}
		} catch(Exception e) {
			reader.dispose();
			stream.close();
			// Reader and stream are released before rethrowing; exceptions that are not
			// IOException are wrapped as "Invalid GIF."
			throw e instanceof IOException io ? io : new IOException("Invalid GIF.", e);
		}
	}

	private static Node child(Node parent, String name) {
		if(parent == null) return null;
		for(var n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if(n.getNodeName().equals(name)) return n;
		return null;
	}

	private static String attribute(Node node, String name, String fallback) {
		var item = node == null ? null : node.getAttributes().getNamedItem(name);
		return item == null ? fallback : item.getNodeValue();
	}

	/**
	 * A missing node or attribute yields "", which fails to parse, so both absent and non-numeric
	 * values return the fallback.
	 */
	private static int number(Node node, String name, int fallback) {
		try {
			return Integer.parseInt(attribute(node, name, ""));
		} catch(NumberFormatException e) {
			return fallback;
		}
	}

	public Frame next() throws IOException {
		if(index >= 10_000) throw new IOException("GIF has too many frames.");
		BufferedImage source;
		try {
			// The reader signals the end of the frames with IndexOutOfBoundsException, turned into
			// a null return. Each frame's size is checked against 2048 before its pixels are
			// decoded.
			MediaFiles.dimensions(reader.getWidth(index), reader.getHeight(index), 2048);
			source = reader.read(index);
		} catch(IndexOutOfBoundsException e) {
			return null;
		}
		Node meta = reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
		Node rectangle = child(meta, "ImageDescriptor");
		Node control = child(meta, "GraphicControlExtension");
		var g = canvas.createGraphics();
		try {
			if(disposal.equals("restoreToBackgroundColor")) {
				// Src replaces pixels including alpha, so a transparent fill really erases the
				// area; SrcOver is restored so the new frame blends over the canvas.
				g.setComposite(AlphaComposite.Src);
				g.setColor(new Color(clearBackground ? 0 : backgroundArgb, true));
				g.fillRect(oldX, oldY, oldW, oldH);
				g.setComposite(AlphaComposite.SrcOver);
			} else if(disposal.equals("restoreToPrevious") && previous != null) {
				g.setComposite(AlphaComposite.Src);
				g.drawImage(previous, 0, 0, null);
				g.setComposite(AlphaComposite.SrcOver);
			}
			// These values describe the frame about to be drawn and only take effect on the next
			// call.
			clearBackground = attribute(control, "transparentColorFlag", "FALSE").equalsIgnoreCase("TRUE");
			disposal = attribute(control, "disposalMethod", "none");
			// The snapshot is taken before drawing, so restoreToPrevious later brings back the
			// canvas as it was beneath this frame.
			previous = disposal.equals("restoreToPrevious") ? copy(canvas) : null;
			oldX = number(rectangle, "imageLeftPosition", 0);
			oldY = number(rectangle, "imageTopPosition", 0);
			oldW = source.getWidth();
			oldH = source.getHeight();
			if(oldX < 0 || oldY < 0 || oldX + oldW > canvas.getWidth() || oldY + oldH > canvas.getHeight()) throw new IOException("GIF frame lies outside its canvas.");
			g.drawImage(source, oldX, oldY, null);
		} finally {
			g.dispose();
		}
		index++;
		// GIF delays are in hundredths of a second: 5 gives 50 ms, 0 or 1 hit the 20 ms floor, and
		// a missing delay gives 100 ms. A copy is returned so later drawing leaves handed-out
		// frames unchanged.
		return new Frame(copy(canvas), Math.max(20, number(control, "delayTime", 10) * 10));
	}

	private static BufferedImage copy(BufferedImage source) {
		BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		var g = image.createGraphics();
		g.drawImage(source, 0, 0, null);
		g.dispose();
		return image;
	}

	@Override public void close() throws IOException {
		reader.dispose();
		stream.close();
	}
}

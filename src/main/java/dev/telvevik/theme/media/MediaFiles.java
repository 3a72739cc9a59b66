/*
 * Checks names, sizes, byte signatures and pixel dimensions of images and videos, and copies
 * accepted files into a backgrounds folder under content-derived names. The name checks look only
 * at the file name, while apng walks PNG chunks in the file. validate inspects leading bytes and,
 * for PNG and JPEG, reads the dimensions through ImageIO. importAsset chains these steps: name
 * check, a size limit that depends on animation, byte validation, PNG re-encoding of JPEGs, then a
 * write that keeps any existing file of the same name.
 */
package dev.telvevik.theme.media;

import dev.telvevik.theme.studio.StudioFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

public final class MediaFiles {
	/**
	 * 32 MiB for still images; MEDIA_LIMIT of 128 MiB applies to GIFs, APNGs and videos.
	 */
	public static final long IMAGE_LIMIT = 32 * 1024 * 1024;
	public static final long MEDIA_LIMIT = 128 * 1024 * 1024;

	private MediaFiles() {
	}

	/**
	 * Text after the last dot, lower-cased: "Photo.JPG" gives "jpg", and a name without a dot
	 * gives "".
	 */
	public static String extension(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean local(String name) {
		// Accepts only a bare file name: not blank, at most 128 characters, with no slash,
		// backslash, colon or control character, so it cannot point outside the target folder.
		return name != null && !name.isBlank() && name.length() <= 128 && !name.contains("/") && !name.contains("\\") && !name.contains(":") && !name.codePoints().anyMatch(Character::isISOControl);
	}

	public static boolean still(String name) {
		return local(name) && Set.of("png", "jpg", "jpeg").contains(extension(name));
	}

	public static boolean animated(String name) {
		return local(name) && Set.of("gif", "apng", "mp4", "m4v", "mov", "webm", "mkv").contains(extension(name));
	}

	public static boolean valid(String name) {
		return still(name) || animated(name);
	}

	public static boolean animatedFile(Path path) throws IOException {
		// A .png file counts as animated only when its chunk walk finds an acTL chunk.
		return animated(path.getFileName().toString()) || extension(path.getFileName().toString()).equals("png") && apng(path);
	}

	public static boolean apng(Path path) throws IOException {
		try(var input = Files.newInputStream(path)) {
			return apng(input);
		}
	}

	// Walks the PNG chunks: an acTL chunk before IDAT or IEND marks an animated PNG.
	private static boolean apng(InputStream input) throws IOException {
		try(var in = new DataInputStream(input)) {
			if(in.readLong() != 0x89504E470D0A1A0AL) return false;
			for(long consumed = 8; consumed < MEDIA_LIMIT; ) {
				int length = in.readInt(), type = in.readInt();
				// The length must fit the budget left under MEDIA_LIMIT after the 12 bytes of
				// length, type and CRC, so a corrupt length ends the walk.
				if(length < 0 || length > MEDIA_LIMIT - consumed - 12) return false;
				// Chunk types are compared as their four ASCII bytes packed into a big-endian int.
				if(type == 0x6163544C) return true;
				if(type == 0x49444154 || type == 0x49454E44) return false;
				// Skips the chunk data plus its 4-byte CRC; the consumed count adds those and the
				// 8-byte length and type header.
				in.skipNBytes(length + 4L);
				consumed += length + 12L;
			}
			return false;
		} catch(EOFException e) {
			// A stream truncated mid-chunk counts as not animated.
			return false;
		}
	}

	public static void validate(byte[] bytes) throws IOException {
		if(bytes.length > MEDIA_LIMIT) throw new IOException("Media must be smaller than 128 MiB.");
		// Twelve bytes cover every signature test below, the highest being the GIF size fields at
		// offsets 6 to 9.
		if(bytes.length < 12) throw new IOException("Media file is incomplete.");
		boolean png = bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		boolean jpeg = bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
		boolean gif = bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
		// ISO media files carry a box type at offset 4, so "ftyp", "moov", "mdat" or "wide" there
		// marks MP4 or MOV.
		boolean mp4 = Set.of("ftyp", "moov", "mdat", "wide").contains(new String(bytes, 4, 4, StandardCharsets.US_ASCII));
		boolean mkv = bytes[0] == 0x1A && bytes[1] == 0x45 && bytes[2] == (byte) 0xDF && bytes[3] == (byte) 0xA3;
		if(!png && !jpeg && !gif && !mp4 && !mkv) throw new IOException("Choose a PNG, JPEG, GIF, APNG, MP4, MOV, WebM or MKV file.");
		// GIF screen width and height are little-endian 16-bit values at offsets 6 and 8; bytes
		// 0x40 0x01 give 320.
		if(gif) dimensions((bytes[6] & 255) | (bytes[7] & 255) << 8, (bytes[8] & 255) | (bytes[9] & 255) << 8, 2048);
		// GIF, MP4 and MKV pass on their signature alone; only PNG and JPEG go on to the ImageIO
		// checks.
		if(!(png || jpeg)) return;
		// A still image over 32 MiB is accepted only when it is a PNG whose chunks mark it as
		// APNG.
		if(bytes.length > IMAGE_LIMIT && (!png || !apng(new ByteArrayInputStream(bytes))))
			throw new IOException("Still images must be smaller than 32 MiB.");
		try(var stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			var readers = ImageIO.getImageReaders(stream);
			if(!readers.hasNext()) throw new IOException("Unsupported image.");
			var reader = readers.next();
			try {
				reader.setInput(stream);
				// Stills may reach 4096 pixels per side, while GIFs are held to 2048.
				dimensions(reader.getWidth(0), reader.getHeight(0), 4096);
			} finally {
				reader.dispose();
			}
		}
	}

	public static void dimensions(int width, int height, int max) throws IOException {
		// The area is computed in long so large sides cannot overflow int.
		if(width < 1 || height < 1 || width > max || height > max || (long) width * height > (long) max * max)
			throw new IOException("Image dimensions must be between 1 and " + max + " pixels.");
	}

	public static BufferedImage image(Path path) throws IOException {
		if(Files.size(path) > IMAGE_LIMIT) throw new IOException("Image must be smaller than 32 MiB.");
		byte[] bytes = Files.readAllBytes(path);
		validate(bytes);
		try(var in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			var readers = ImageIO.getImageReaders(in);
			if(!readers.hasNext()) throw new IOException("Cannot decode image.");
			var reader = readers.next();
			try {
				reader.setInput(in);
				dimensions(reader.getWidth(0), reader.getHeight(0), 4096);
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		}
	}

	public static String importAsset(Path source, Path backgroundsFolder, boolean allowAnimation) throws IOException {
		String name = source.getFileName().toString();
		if(allowAnimation ? !valid(name) : !still(name))
			throw new IOException(allowAnimation ? "Drop an image, GIF or video." : "Button images must be PNG or JPEG.");
		// isRegularFile is checked first so animatedFile never opens a missing path; only animated
		// files get the 128 MiB limit.
		long maximum = allowAnimation && Files.isRegularFile(source) && animatedFile(source) ? MEDIA_LIMIT : IMAGE_LIMIT;
		if(!Files.isRegularFile(source) || Files.size(source) > maximum) throw new IOException("Asset is missing or too large.");
		byte[] bytes = Files.readAllBytes(source);
		validate(bytes);
		String extension = extension(name);
		// JPEGs are re-encoded as PNG, so the hash and stored extension follow the PNG bytes.
		if(still(name) && !extension.equals("png")) {
			var image = image(source);
			var encoded = new ByteArrayOutputStream();
			ImageIO.write(image, "PNG", encoded);
			bytes = encoded.toByteArray();
			extension = "png";
		}
		// The chunk walk reads the source file, which for this branch is the original PNG.
		if(allowAnimation && extension.equals("png") && apng(source)) extension = "apng";
		validate(bytes);
		// Identical content gives the same name, so a repeated import reuses the stored file
		// instead of writing it again.
		name = "image-" + StudioFiles.hash(bytes).substring(0, 24) + "." + extension;
		Files.createDirectories(backgroundsFolder);
		var target = backgroundsFolder.resolve(name);
		// CREATE_NEW makes the write fail rather than overwrite if the file appears between the
		// existence check and the write.
		if(!Files.exists(target)) Files.write(target, bytes, StandardOpenOption.CREATE_NEW);
		return name;
	}
}

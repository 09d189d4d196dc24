/*
 * Part of the stand-in backend server (StubServer): placeholder images. Each is one solid colour
 * (the colour tells the kind of picture apart) with its digits drawn on it by a built-in 3x5
 * digit font, encoded as a PNG with the JDK alone.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * make fills a pixel array with the background, paints each digit of the text as a 3x5 grid of
 * square cells, and encode writes the array as an 8-bit RGB PNG whose rows are deflated into one
 * IDAT chunk. chunk frames each part with its length and CRC.
 */
public class Png {

	/** Rows of each digit 0-9, three bits a row, top row first. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 },
			{ 7, 5, 7, 1, 7 } };

	/**
	 * A width x height PNG filled with rgb, with the digits of text centred on it in ink.
	 */
	public static byte[] make(int width, int height, int rgb, int ink, String text) {
		// Non-digits are dropped and null counts as empty: image() passes "shot1011", which draws
		// 1011, and text with no digits gives a plain image.
		String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
		int[] pixels = new int[width * height];
		java.util.Arrays.fill(pixels, rgb);
		if (digits.length() > 0) {
			// Each digit is 3 cells wide with 1 cell between; the cell size fits the image.
			int cols = digits.length() * 4 - 1;
			// Worked case, 120x48 with "1234": cols is 15, the width allows 90 / 15 = 6, the
			// height 24 / 5 = 4, so cells are 4 pixels, the text is 60x20 and starts at left 30,
			// top 14.
			int cell = Math.max(1, Math.min(width * 3 / 4 / cols, height / 2 / 5));
			int left = (width - cols * cell) / 2;
			int top = (height - 5 * cell) / 2;
			for (int d = 0; d < digits.length(); d++) {
				// The table row is chosen by the digit's value.
				int[] rows = DIGITS[digits.charAt(d) - '0'];
				for (int r = 0; r < 5; r++) {
					for (int c = 0; c < 3; c++) {
						// 4 >> c reads the three bits from the high end, so column 0 tests the
						// value 4, the leftmost cell.
						if ((rows[r] & (4 >> c)) != 0) {
							// Digit d starts 4 cells right of digit d - 1: three columns plus one
							// gap.
							fill(pixels, width, left + (d * 4 + c) * cell, top + r * cell, cell, ink);
						}
					}
				}
			}
		}
		return encode(width, height, pixels);
	}

	/**
	 * No clipping is done; the square must lie inside the image.
	 */
	private static void fill(int[] pixels, int width, int x, int y, int size, int rgb) {
		for (int j = y; j < y + size; j++) {
			for (int i = x; i < x + size; i++) {
				pixels[j * width + i] = rgb;
			}
		}
	}

	private static byte[] encode(int width, int height, int[] pixels) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
			for (int y = 0; y < height; y++) {
				// Each scanline begins with filter byte 0 (none), as PNG requires one filter byte
				// per row.
				deflater.write(0);
				for (int x = 0; x < width; x++) {
					int p = pixels[y * width + x];
					// Only the low 24 bits are used, red first; any high alpha byte is ignored.
					deflater.write(p >> 16 & 0xff);
					deflater.write(p >> 8 & 0xff);
					deflater.write(p & 0xff);
				}
			}
			// Closing finishes the deflate stream, which must happen before raw is read for IDAT.
			deflater.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			// The fixed PNG signature comes before all chunks.
			data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			// 8 bits a sample, colour type 2 (RGB), default compression, filter and no interlace
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			// Chunks go in the order the format needs: header, image data, end.
			chunk(data, "IHDR", header.toByteArray());
			chunk(data, "IDAT", raw.toByteArray());
			chunk(data, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes length, type, body, then a CRC taken over type and body but not the length.
	 */
	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		out.writeInt(body.length);
		out.write(typeBytes);
		out.write(body);
		// getValue holds the unsigned 32-bit CRC in a long; the int cast keeps the same four bytes
		// for writeInt.
		out.writeInt((int) crc.getValue());
	}
}

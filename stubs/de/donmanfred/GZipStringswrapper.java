/*
 * Stand-in for the GZipStrings library (de.donmanfred.GZipStringswrapper) on java.util.zip.
 */
package de.donmanfred;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips a string's UTF-8 bytes in memory; decompress inflates them back to bytes, which a caller
 * decodes as UTF-8.
 */
public class GZipStringswrapper {
	/** The UTF-8 text, gzipped. */
	public byte[] compress(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** The bytes that compress gzipped. */
	public byte[] decompress(byte[] gzipped) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
			byte[] buffer = new byte[8192];
			for (int n; (n = gz.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

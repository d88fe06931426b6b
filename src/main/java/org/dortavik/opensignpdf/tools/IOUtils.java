package org.dortavik.opensignpdf.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utils de streams
 */
public class IOUtils {

	/** Lê o stream inteiro. */
	public static byte[] streamToByteArray(InputStream in) throws IOException {
		// not readAllBytes: iText's range stream answers a read of 0 bytes with -1 (end), which ends it early
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies until the stream reports -1, so an empty stream gives an empty array. The caller
		// still owns in and closes it.
		in.transferTo(out);
		return out.toByteArray();
	}
}

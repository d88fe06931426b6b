package org.dortavik.opensignpdf.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utils de streams
 */
public class IOUtils {

	/** Lê o stream inteiro. */
	public static byte[] streamToByteArray(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}

/*
 * Builds file names beside an input file. addSuffix puts a suffix before the extension and, unless
 * overwriting, passes the result to getNextFileName, which picks the first free numbered variant.
 * getLastFileName walks the same numbered sequence and returns the highest existing one. Each
 * method splits the name at the last dot, and the numbered ones also drop any text from the last
 * '[' onward.
 */
package org.dortavik.opensignpdf.tools;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Utils para gerar nomes de arquivos
 */
public class FileUtils {

	private static Logger logger = Logger.getLogger(FileUtils.class);

	public static File addSuffix(File file, String suffix, boolean overwrite) {
		logger.info("[addSuffix.entrada]:: " + Arrays.asList(file, suffix));
		if (file == null) {
			logger.warn("[addSuffix]:: File is null.");
			return null;
		}

		// With no dot the whole name is the base and the extension is empty, e.g. 'report' with
		// '_x' gives 'report_x'.
		int lastDot = file.getName().lastIndexOf('.');
		if (lastDot < 0)
			lastDot = file.getName().length();

		String fileName = file.getName().substring(0, lastDot);
		String extension = file.getName().substring(lastDot);

		logger.debug("[addSuffix]:: fileName: " + fileName);
		logger.debug("[addSuffix]:: extension: " + extension);

		File fRet = new File(file.getParentFile(), fileName + suffix + extension);
		// Without overwrite the result is always numbered, even when the plain name is free:
		// 'doc.pdf' with '_signed' becomes 'doc_signed[1].pdf' or the next unused index.
		if (!overwrite) {
			fRet = getNextFileName(fRet);
		}

		logger.info("[addSuffix.retorna]:: fRet: " + fRet);
		return fRet;
	}

	public static File getNextFileName(File file) {
		logger.info("[getNextFileName.in]:: " + Arrays.asList(file));
		int lastDot = file.getName().lastIndexOf('.');
		if (lastDot < 0)
			lastDot = file.getName().length();

		String fileName = file.getName().substring(0, lastDot);

		// remove um sufixo "[n]" ja existente
		int lastBracket = fileName.lastIndexOf('[');
		// A '[' at index 0 is kept, but 'a[2].pdf' becomes base 'a', so numbering restarts at 1.
		fileName = fileName.substring(0, lastBracket > 0 ? lastBracket : fileName.length());

		String extension = file.getName().substring(lastDot);

		logger.debug("[getNextFileName]:: fileName: " + fileName);
		logger.debug("[getNextFileName]:: extension: " + extension);

		File nextFile = null;

		// Probes a[1], a[2], ... on disk with no upper bound and stops at the first missing one.
		for (int i = 1; ; i++) {
			nextFile = new File(file.getParentFile(), fileName + "[" + i + "]" + extension);
			if (!nextFile.exists()) {
				break;
			}
		}
		logger.info("[getNextFileName.out]:: " + nextFile.getAbsolutePath());
		return nextFile;
	}

	public static File getLastFileName(File file) throws DocumentException, IOException {
		logger.info("[getLastFileName.in]:: " + Arrays.asList(file));
		int lastDot = file.getName().lastIndexOf('.');
		if (lastDot < 0)
			lastDot = file.getName().length();

		String fileName = file.getName().substring(0, lastDot);

		// remove um sufixo "[n]" ja existente
		int lastBracket = fileName.lastIndexOf('[');
		fileName = fileName.substring(0, lastBracket > 0 ? lastBracket : fileName.length());

		String extension = file.getName().substring(lastDot);

		logger.debug("[getLastFileName]:: fileName: " + fileName);
		logger.debug("[getLastFileName]:: extension: " + extension);

		File nextFile = null;

		for (int i = 0; ; i++) {
			logger.debug("[getLastFileName]:: Iteration...");
			// A missing input is returned as is; an existing one goes on to the numbered probes.
			if (i == 0 && !file.exists()) {
				nextFile = file;
				logger.debug("[getLastFileName]:: File '" + nextFile.getAbsolutePath() + "' created");
				break;
			} else if (i > 0) {
				nextFile = new File(file.getParentFile(), fileName + "[" + i + "]" + extension);
				if (!nextFile.exists()) {
					// With a.pdf, a[1].pdf and a[2].pdf present, a[3].pdf is missing and a[2].pdf
					// is returned; if a[1].pdf is missing, the input itself is returned.
					nextFile = i > 1 ? new File(file.getParentFile(), fileName + "[" + (i - 1) + "]" + extension) : file;
					break;
				}
			}
		}
		logger.info("[getLastFileName.out]:: " + nextFile.getAbsolutePath());
		return nextFile;
	}

}

/*
 * Checked exception that only forwards an optional message and cause to Exception, so callers must
 * declare or catch it.
 */
package org.dortavik.opensignpdf.exceptions;

public class DortaVikException extends Exception {

	private static final long serialVersionUID = 6328700481356933904L;

	public DortaVikException() {
	}

	public DortaVikException(String message) {
		super(message);
	}

	public DortaVikException(Throwable cause) {
		super(cause);
	}

	public DortaVikException(String message, Throwable cause) {
		super(message, cause);
	}

}

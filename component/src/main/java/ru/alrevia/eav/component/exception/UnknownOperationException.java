/*
 * Checked exception type with no state of its own; every constructor forwards message, cause and
 * suppression or stack-trace flags unchanged to Exception, so callers must declare or catch it.
 */
package ru.alrevia.eav.component.exception;

public class UnknownOperationException extends Exception {

	private static final long serialVersionUID = 948227529647408917L;

	public UnknownOperationException() {
		super();
	}

	public UnknownOperationException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public UnknownOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownOperationException(String message) {
		super(message);
	}

	public UnknownOperationException(Throwable cause) {
		super(cause);
	}

}

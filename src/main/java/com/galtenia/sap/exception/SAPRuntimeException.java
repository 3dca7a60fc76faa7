/*
 * Unchecked base for configuration and execution errors; joining message and cause gives text like
 * "Bad config[not a number]", brackets holding the cause's message.
 */
package com.galtenia.sap.exception;

public class SAPRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 4523187625203648525L;

	public SAPRuntimeException(String msg) {
		super(msg);
	}

	public SAPRuntimeException(Throwable throwable) {
		super(throwable);
	}

	public SAPRuntimeException(String msg, Throwable throwable) {
		super(msg + "[" + throwable.getMessage() + "]", throwable);
	}
}

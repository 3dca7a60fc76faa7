/*
 * Unchecked base for SAP errors; joining message and cause gives text like "Lookup
 * failed[timeout]", with the cause's message in brackets.
 */
package com.galtenia.sap.exception;

/**
 * SAP相关的异常
 */
public class SAPException extends RuntimeException {
	private static final long serialVersionUID = -6148653726504326003L;

	public SAPException(String msg) {
		super(msg);
	}

	public SAPException(Throwable throwable) {
		super(throwable);
	}

	public SAPException(String msg, Throwable throwable) {
		super(msg + "[" + throwable.getMessage() + "]", throwable);
	}
}

/*
 * Signals a failed SAP function run; extends SAPRuntimeException, so a wrapped cause's message
 * appears in brackets after the given text.
 */
package com.galtenia.sap.exception;

/**
 * 和SAP函数执行有关的错误
 */
public class SAPExecuteException extends SAPRuntimeException {
	private static final long serialVersionUID = -6940095199899626947L;

	public SAPExecuteException(String msg) {
		super(msg);
	}

	public SAPExecuteException(Throwable throwable) {
		super(throwable);
	}

	public SAPExecuteException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}

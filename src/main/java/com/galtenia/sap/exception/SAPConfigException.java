/*
 * Signals missing or unusable SAP settings; through SAPRuntimeException, a message with a cause
 * gets the cause's message appended in brackets.
 */
package com.galtenia.sap.exception;

/**
 * 和SAP配置有关的错误
 */
public class SAPConfigException extends SAPRuntimeException {
	private static final long serialVersionUID = -8659946581830461135L;

	public SAPConfigException(String msg) {
		super(msg);
	}

	public SAPConfigException(Throwable throwable) {
		super(throwable);
	}

	public SAPConfigException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}

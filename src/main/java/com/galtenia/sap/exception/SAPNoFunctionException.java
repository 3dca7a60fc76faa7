/*
 * Signals that no function exists under a requested name; it extends SAPException, so handlers
 * catching SAPRuntimeException do not catch it.
 */
package com.galtenia.sap.exception;

/**
 * 没有对应的函数名称
 */
public class SAPNoFunctionException extends SAPException {
	private static final long serialVersionUID = 6479172067913329584L;

	public SAPNoFunctionException(String msg) {
		super(msg);
	}

	public SAPNoFunctionException(Throwable throwable) {
		super(throwable);
	}

	public SAPNoFunctionException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}

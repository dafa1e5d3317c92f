/*
 * Stand-in for the platform framework's FrameworkException.
 */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {
	private static final long serialVersionUID = 1L;

	public FrameworkException(String pMessage) {
		super(pMessage);
	}

	public FrameworkException(Throwable pCause) {
		super(pCause);
	}
}

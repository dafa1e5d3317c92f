/*
 * Stand-in for the platform kernel's MatrixException: the checked error of every kernel call.
 */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException() {
		super();
	}

	public MatrixException(String pMessage) {
		super(pMessage);
	}

	public MatrixException(Throwable pCause) {
		super(pCause);
	}

	public MatrixException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}

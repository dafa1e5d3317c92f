/*
 * Stand-in for the platform search client's error.
 */
package com.lanvebex.federated_search.exceptions;

public class FederatedSearchException extends Exception {
	private static final long serialVersionUID = 1L;

	public FederatedSearchException(String pMessage) {
		super(pMessage);
	}
}

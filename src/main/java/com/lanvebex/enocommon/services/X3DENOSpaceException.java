/*
 * Checked exception that carries a message and an error code, and can render both as a JSON object
 * for error responses.
 */
package com.lanvebex.enocommon.services;

import jakarta.json.Json;

import jakarta.json.JsonObjectBuilder;

import matrix.util.MatrixException;

public class X3DENOSpaceException extends MatrixException
{
	private static final long serialVersionUID = 8404711415595611762L;


	private final String message;
	
	private final String errorCode;

	public X3DENOSpaceException(String message, String errorCode) {
		// The message is kept in this class's own field, not in the superclass; toString and
		// toJson read it from there.
		super();
		this.message = message;
		this.errorCode = errorCode;
	}

	public String toString()
	{
		return this.message;
	}
	public JsonObjectBuilder toJson()
	{
		JsonObjectBuilder lJsObj = Json.createObjectBuilder();
		lJsObj.add("message", this.message);
		lJsObj.add("errorCode", this.errorCode);

		return lJsObj;
	}
}

/*
 * Contract for a search that runs a query with a parameter object and returns JSON results keyed
 * by string.
 */
package com.lanvebex.enocommon.services;

import jakarta.json.JsonObject;

import java.util.HashMap;

import matrix.util.MatrixException;

public interface IRunnableSearch {

	public HashMap<String, JsonObject> run(String pQuery, Object pQueryParam, boolean pUseStepZipMode) throws MatrixException;
}

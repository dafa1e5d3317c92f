/*
 * Stand-in for the platform's interface of a resource shown as JSON.
 */
package com.lanvebex.ENOCsm.interfaces;

import jakarta.json.JsonObjectBuilder;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public interface X3DENOIJsonObj {

	JsonObjectBuilder getJson();

	JsonObjectBuilder getJson(StringList selectables, boolean isInHref);

	void setInformations(Context ctx, Map infos);

	X3DENOIJsonObj get(Context ctx, Map infos) throws MatrixException;

	String getType();
}

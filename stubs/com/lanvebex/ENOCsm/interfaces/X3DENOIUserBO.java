/*
 * Stand-in for the platform's interface of a handle on a user's business object.
 */
package com.lanvebex.ENOCsm.interfaces;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public interface X3DENOIUserBO {

	X3DENOIUserBO getFromID(Context ctx, String physicalid) throws MatrixException;

	X3DENOIUserBO getPerson(Context ctx, String login) throws MatrixException;

	X3DENOIUserBO getGroup(Context ctx, String uri) throws MatrixException;

	X3DENOIUserBO synchroNewPendingUser(Context ctx, String email) throws MatrixException;

	Map getInfo(Context ctx, StringList selects) throws MatrixException;

	StringList getInfoList(Context ctx, String select) throws MatrixException;
}

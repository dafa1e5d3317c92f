/*
 * Stand-in for the platform's interface of a user-like resource (person or group).
 */
package com.lanvebex.ENOCsm.interfaces;

import java.util.Map;

public interface X3DENOIUser extends X3DENOIJsonObj {

	String getID();

	String getPhysicalID();

	Map getInfos();
}

/*
 * Stand-in for the platform's object factory, loaded by name.
 */
package com.lanvebex.ENOCsm.implement;

import com.lanvebex.ENOCsm.interfaces.X3DENOIObjectFactory;

public class X3DENOObjectFactoryImpl implements X3DENOIObjectFactory {
}

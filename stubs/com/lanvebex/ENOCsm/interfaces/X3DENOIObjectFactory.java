/*
 * Stand-in for the platform's object factory interface.
 */
package com.lanvebex.ENOCsm.interfaces;

public interface X3DENOIObjectFactory {
}

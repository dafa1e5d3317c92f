/*
 * Stand-in for the platform's factory of collaborative space services.
 */
package com.matrixone.vplm.poscollaborativespace;

public class CollaborativeSpaceServicesFactory {

	public static CollaborativeSpaceServices getCollaborativeSpaceServices() {
		return new CollaborativeSpaceServices();
	}
}

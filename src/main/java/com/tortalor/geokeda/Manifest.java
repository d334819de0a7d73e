/*
 * Holds the app's own permission names as string constants, in the nested layout of Android's
 * generated Manifest class.
 */
package com.tortalor.geokeda;

public final class Manifest {

	/**
	 * Inner class containing permission definitions
	 */
	public static final class permission {
		public static final String C2D_MESSAGE = "com.tortalor.geokeda.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.tortalor.geokeda.permission.MAPS_RECEIVE";
	}
}

/*
 * Holds the app's custom permission names as string constants in a nested permission class, each
 * prefixed with the package name.
 */
package com.cyrinix.photocrackerpro;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.cyrinix.photocrackerpro.permission.C2D_MESSAGE";
		public static final String BROADCAST_DETECT = "com.cyrinix.photocrackerpro.broadcast.permission.BROADCAST_DETECT";
		public static final String MAPS_RECEIVE = "com.cyrinix.photocrackerpro.permission.MAPS_RECEIVE";
	}
}

/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.prirovo.leprogres;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.prirovo.leprogres.permission.C2D_MESSAGE";
	}
}

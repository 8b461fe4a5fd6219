/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.lormevio.xiucheche;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.lormevio.xiucheche.permission.JPUSH_MESSAGE";
	}
}

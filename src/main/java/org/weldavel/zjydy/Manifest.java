/*
 * Holds a custom permission name as a string constant.
 */
package org.weldavel.zjydy;

public final class Manifest {
	public static final class permission {
		public static final String GetuiService = "getui.permission.GetuiService";
	}
}

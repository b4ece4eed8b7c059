/*
 * Exposes a custom permission name as a constant for use in code.
 */
package jp.gr.java_conf.appdev.dsddec;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "jp.gr.java_conf.appdev.dsddec.permission.C2D_MESSAGE";
	}
}

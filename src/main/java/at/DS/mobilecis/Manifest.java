/*
 * Declares the app's C2D_MESSAGE permission name as a constant for use in code.
 */
package at.DS.mobilecis;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "at.DS.mobilecis.permission.C2D_MESSAGE";
    }
}

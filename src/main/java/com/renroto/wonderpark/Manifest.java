/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.renroto.wonderpark;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renroto.wonderpark.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zaldemex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zaldemex.android.permission.C2D_MESSAGE";
    }
}

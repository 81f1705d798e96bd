/*
 * Holds the app's custom permission names as string constants in a nested permission class, each
 * made of the package name plus a suffix.
 */
package com.galnevel.in.sewellsplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galnevel.in.sewellsplay.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.galnevel.in.sewellsplay.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.galnevel.in.sewellsplay.permission.UA_DATA";
    }
}

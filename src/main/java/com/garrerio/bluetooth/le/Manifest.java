/*
 * Holds the app's custom map permission name as a string constant.
 */
package com.garrerio.bluetooth.le;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.garrerio.bluetooth.le.permission.MAPS_RECEIVE";
    }
}

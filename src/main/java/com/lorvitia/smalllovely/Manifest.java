/*
 * Holds the package-scoped permission name string for receiving maps.
 */
package com.lorvitia.smalllovely;

public final class Manifest
{

    public static final class permission
    {

        public static final String MAPS_RECEIVE = "com.lorvitia.smalllovely.permission.MAPS_RECEIVE";
    }
}

/*
 * Stand-in for Google Play services (a host program on the device, absent here): the App
 * Indexing API key, the one member the app names.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}

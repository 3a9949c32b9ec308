// Stand-in for Google Play services' ConnectionResult: the availability codes that the game reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

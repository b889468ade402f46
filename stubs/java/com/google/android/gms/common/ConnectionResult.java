/*
 * Stand-in for Google Play services' ConnectionResult, beside the stand-in GoogleApiClient: the
 * reason a GoogleApiClient could not connect; the stand-in client always connects.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

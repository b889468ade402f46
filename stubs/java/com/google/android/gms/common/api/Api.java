/*
 * Stand-in for Google Play services' Api, beside the stand-in GoogleApiClient: names a service a
 * GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}

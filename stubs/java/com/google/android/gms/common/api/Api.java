/*
 * Stand-in for Google Play services' Api (not to be had here): names a service a GoogleApiClient
 * is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}

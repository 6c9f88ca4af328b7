/*
 * Stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt): names an API
 * that a GoogleApiClient is built with, O being the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}

/* Stand-in for Google Play services (a plain stand-in, not rebuilt): a failed connection. */
package com.google.android.gms.common;

public final class ConnectionResult {
}

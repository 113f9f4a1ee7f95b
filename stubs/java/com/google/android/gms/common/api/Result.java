/* Stand-in for Google Play services (a plain stand-in, not rebuilt): a call's result. */
package com.google.android.gms.common.api;

public interface Result {
}

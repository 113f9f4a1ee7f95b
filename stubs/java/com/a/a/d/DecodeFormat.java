/* Stand-in for the image loader's decode format (not the real library). */
package com.a.a.d;

public enum DecodeFormat {
    PREFER_ARGB_8888
}

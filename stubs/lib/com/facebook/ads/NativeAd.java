// Stand-in for Facebook Audience Network's NativeAd (only named as a field type; never loaded).
package com.facebook.ads;

/**
 * Abstract and empty here; the real NativeAd is a concrete class built from a context and a
 * placement id.
 */
public abstract class NativeAd implements Ad {
}

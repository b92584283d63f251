// Stand-in for Facebook Audience Network's AdError: passed to onError (never raised here).
package com.facebook.ads;

public class AdError {
}

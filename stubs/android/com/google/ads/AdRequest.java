// Stand-in for the AdRequest class of an old obfuscated mobile ad SDK (com.google.ads), which is not
// served anywhere.
package com.google.ads;

/** An empty ad request. */
public class AdRequest {

    public AdRequest() {
    }
}

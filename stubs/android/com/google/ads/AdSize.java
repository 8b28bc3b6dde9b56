// Stand-in for the AdSize class of an old obfuscated mobile ad SDK (com.google.ads), which is not
// served anywhere. The obfuscated field name stays as it is.
package com.google.ads;

/** An ad size token; only the one size the app uses. */
public class AdSize {

    public static AdSize a = new AdSize();
}

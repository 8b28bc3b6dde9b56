// Stand-in for the obfuscated class d_2 of an old mobile ad SDK (com.google.ads), which is not
// served anywhere. The name stays as it is.
package com.google.ads;

/** An empty value handed to AdView.a(d_2). */
public class d_2 {

    public d_2() {
    }
}

// Stand-in for the AdView class of an old obfuscated mobile ad SDK (com.google.ads), which is not
// served anywhere. It shows nothing and fetches nothing; the obfuscated member names stay as they are.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty view in the place of the ad banner. */
public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        // The size and ad unit id are ignored in this stub.
        super(activity);
    }

    /** Takes no room, as an ad view with no ad loaded. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /** Would request an ad; does nothing. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Obfuscated SDK call; does nothing. */
    public void a() {
    }

    /** Obfuscated SDK call; does nothing. */
    public void a(d_2 value) {
    }
}

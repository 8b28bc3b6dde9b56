package com.telribex.nft;

/**
 * Rotates the main screen's banner through drawables banner1 to banner6 and reposts itself every
 * 30 seconds on the activity's handler.
 */
class BannerRotator implements Runnable {
    final MainActivity activity;

    BannerRotator(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adView.a(new com.google.ads.d_2());
        // Init banner..
        int id = activity.getResources().
                getIdentifier("com.telribex.nft:drawable/banner" + activity.bannerIndex, null, null);

        // getIdentifier returns 0 when no drawable banner<N> exists, so bannerIndex has to stay
        // within 1 to 6.
        activity.banner.setImageResource(id);
        // Advanced after use, so the next run shows the following banner.
        activity.bannerIndex++;
        // Wraps 7 back to 1, so the sequence is 1,2,...,6,1. Index 0 is never used.
        if (activity.bannerIndex >= 7) {
            activity.bannerIndex = 1;
        }
        // Repeat
        activity.handler.postDelayed(this, 30000);
    }
}

// Stand-in for the Mobile Ads InterstitialAd: no ad is ever filled, every load reports
// "no fill" (error 3) to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }

    // Nothing ever loads.
    public boolean isLoaded() {
        return false;
    }

    // Shows the loaded ad; as none ever loads, there is nothing to show.
    public void show() {
    }
}

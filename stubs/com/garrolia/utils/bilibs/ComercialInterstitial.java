// Stand-in for the maker's interstitial ad (com.garrolia.utils.bilibs, not served): it never has
// an ad to show.
package com.garrolia.utils.bilibs;

import android.app.Activity;

public class ComercialInterstitial {

    public ComercialInterstitial(Activity activity) {
    }

    public ComercialInterstitial initComercialInterstitial(String adUnitId) {
        return this;
    }

    public void show() {
    }

    public boolean isShowing() {
        return false;
    }
}

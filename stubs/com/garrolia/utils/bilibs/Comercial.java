// Stand-in for the maker's banner ad view (com.garrolia.utils.bilibs, not served): an empty view
// that never has an ad to show.
package com.garrolia.utils.bilibs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class Comercial extends View {

    public Comercial(Context context) {
        super(context);
    }

    public void initAdMob(Activity activity, AdSize size, String adUnitId) {
    }

    public boolean isAvailable() {
        return false;
    }

    public void loadNewAd() {
    }

    public void reset() {
    }
}

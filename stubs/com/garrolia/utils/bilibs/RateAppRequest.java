// Replacement for the maker's rating request (com.garrolia.utils.bilibs, not served): counts the
// launches and, first after `first` launches and then every `every` launches, asks the user to
// rate the app in the market's page of this app.
package com.garrolia.utils.bilibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garrolia.utils.bilibs.constants.MARKET;

public class RateAppRequest {

    private static final String PREFS = "RateAppRequest";

    private final Activity activity;
    private final MARKET market;
    private final int first;
    private final int every;
    private final SharedPreferences preferences;
    private boolean shown;

    public RateAppRequest(Activity activity, MARKET market, int first, int every) {
        this.activity = activity;
        this.market = market;
        this.first = first;
        this.every = every;
        preferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public RateAppRequest countIncrement() {
        preferences.edit().putInt("count", preferences.getInt("count", 0) + 1).commit();
        return this;
    }

    public void show() {
        int count = preferences.getInt("count", 0);
        if (shown || preferences.getBoolean("never", false) || count < first || (count - first) % every != 0) {
            return;
        }
        shown = true;
        new AlertDialog.Builder(activity)
                .setMessage("Do you like this game? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        never();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(market.getUrl() + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        never();
                    }
                })
                .show();
    }

    private void never() {
        preferences.edit().putBoolean("never", true).commit();
    }
}

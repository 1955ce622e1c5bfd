// Replacement for the maker's privacy-policy pop-up (com.garrolia.utils.bilibs, not served): the
// pop-up shows until its OK has been pressed once. showGooglePolicy stands in for the ad network's
// consent form, which is not rebuilt: it shows nothing.
package com.garrolia.utils.bilibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class GooglePolicy {

    public interface GooglePolicyClickListener {
        void onClick();
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences("GooglePolicy", Activity.MODE_PRIVATE);
    }

    public static void showPolicyPopUp(final Activity activity, final GooglePolicyClickListener listener) {
        if (preferences(activity).getBoolean("accepted", false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("This game keeps its settings and your saved game on this device.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dontShowPolicy(activity);
                        listener.onClick();
                    }
                })
                .show();
    }

    public static void dontShowPolicy(Activity activity) {
        preferences(activity).edit().putBoolean("accepted", true).commit();
    }

    public static void showGooglePolicy(Activity activity) {
    }
}

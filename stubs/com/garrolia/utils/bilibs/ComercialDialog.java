// Stand-in for the maker's commercial dialog (com.garrolia.utils.bilibs, not served): it never
// has an ad to show.
package com.garrolia.utils.bilibs;

import android.app.Activity;

public class ComercialDialog {

    public ComercialDialog(Activity activity, Comercial comercial, String campaign) {
    }

    public void show() {
    }

    public void reset() {
    }

    public void saveData() {
    }
}

// Stand-in for the Adjust SDK's AdjustDeeplink (see Adjust.java).
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    final Uri url;
    private Uri referrer;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }

    public Uri getReferrer() {
        return referrer;
    }

    public void setReferrer(Uri referrer) {
        this.referrer = referrer;
    }
}

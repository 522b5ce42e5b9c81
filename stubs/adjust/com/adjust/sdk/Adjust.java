// Stand-in for the Adjust SDK (an ad-measurement service, not rebuilt here): only the members the
// app calls. It writes each call to android.util.Log under "Adjust" and makes up an ADID at initSdk.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;
    private static final List<OnAdidReadListener> waiting = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig config) {
        // The real SDK gets its ADID from Adjust's servers, not from a locally generated random
        // UUID.
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "initSdk appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel);
        for (OnAdidReadListener listener : waiting) {
            deliver(listener);
        }
        waiting.clear();
    }

    /** Answers on the main thread once the SDK has started. */
    public static synchronized void getAdid(OnAdidReadListener listener) {
        if (adid == null) {
            waiting.add(listener);
        } else {
            deliver(listener);
        }
    }

    private static void deliver(OnAdidReadListener listener) {
        String id = adid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(id));
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    /**
     * The real trackEvent sends the event to Adjust, but here nothing leaves the device.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.token + " callbackParameters=" + event.callbackParameters);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        Log.i(TAG, "addGlobalCallbackParameter " + key + "=" + value);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.i(TAG, "processDeeplink url=" + deeplink.url + " referrer=" + deeplink.getReferrer());
    }
}

package com.princess.howtodraw.application;

import android.app.Activity;

/**
 * Stand-in for the app's ad service, which is not part of this project: it shows no ad and
 * reports the ad finished at once, so the flow behind the ad goes on.
 */
public class AdHelper {
    public interface AdCallback {
        void onAdFinished();
    }

    public static void showAd(Activity activity, AdCallback callback) {
        callback.onAdFinished();
    }
}

// Stand-in for the ad network: shows no ad and makes no network call.
package util;

import android.app.Activity;

/**
 * Process-wide interstitial helper.
 */
public class InterstitialHelper {
    private static InterstitialHelper instance;

    private InterstitialHelper() {
    }

    public static synchronized InterstitialHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialHelper();
        }
        return instance;
    }

    public InterstitialHelper init(Activity activity, int tinyId, String placementId,
                                   String testPlacementId, int smallId, Object listener) {
        return attach(activity);
    }

    public InterstitialHelper attach(Activity activity) {
        return this;
    }

    public void show() {
    }

    public void refresh() {
    }

    public void showInterstitial() {
    }
}

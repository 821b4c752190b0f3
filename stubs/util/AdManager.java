// Stand-in for the ad and Google Play billing services: no network, no key checks, never paid.
package util;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

/**
 * Process-wide billing helper. It keeps a started flag and the product set up for sale, and
 * always answers unpaid: nothing here posts to {@link #purchases}.
 */
public class AdManager {
    private static AdManager instance;

    /** Product ids reported as purchased. Only outside code ever sets a value. */
    public final MutableLiveData<String> purchases = new MutableLiveData<>();

    private boolean started = false;
    private String sku;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    public void setup(String sku, String key) {
        this.sku = sku;
    }

    public boolean isReady() {
        return started && sku != null;
    }

    /** Starts no purchase flow: the product stays unpaid and nothing is posted. */
    public void purchase(Activity activity) {
    }

    /** Finds no purchase, so nothing is posted. */
    public void queryPurchases(Activity activity) {
    }
}

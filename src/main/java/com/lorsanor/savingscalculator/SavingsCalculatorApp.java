/*
 * Holds app-wide flags read by the screens, starts the shared AdManager when the application is
 * created and stops it in onTerminate.
 */
package com.lorsanor.savingscalculator;

import android.app.Application;

import util.AdManager;

public class SavingsCalculatorApp extends Application {
    public static boolean adsRemoved = false;
    public static boolean numericKeyboard = false;

    public static AdManager adManager;

    public static boolean adsEnabled() {
        return !adsRemoved;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        adManager = AdManager.getInstance(this);
        adManager.start();
    }

    @Override
    public void onTerminate() {
        // The manager is stopped and released only if it reports being started.
        if (adManager != null) {
            if (adManager.isStarted()) {
                adManager.stop();
                adManager = null;
            }
        }

        super.onTerminate();
    }
}

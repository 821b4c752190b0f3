package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.finance.CdStore;
import app.finance.SavingsStore;
import util.AdManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Clears the process-wide state the app keeps in statics, so each test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetProcessState() throws Exception {
        for (Class<?> c : new Class<?>[]{CdStore.class, SavingsStore.class, AdManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SavingsCalculatorApp.adsRemoved = false;
        SavingsCalculatorApp.numericKeyboard = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    static Intent nextStarted(AppCompatActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

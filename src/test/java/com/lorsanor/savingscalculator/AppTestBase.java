/*
 * Shared Robolectric base for the app's screen tests. After each test it nulls the static
 * singletons and resets the static flags and night mode. Its helpers start activities, type into
 * fields, press Done, click tabs and menu items, count chart bars and read dialog messages; those
 * that act on the UI drain the main looper, so posted work has run before a test asserts.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.BarChart;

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
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and the test fails; setting it to null makes the next test build a new one.
        for (Class<?> c : new Class<?>[]{CdStore.class, SavingsStore.class, AdManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SavingsCalculatorApp.adsRemoved = false;
        SavingsCalculatorApp.numericKeyboard = false;
        // The night mode is held statically by AppCompatDelegate, so a test that sets the theme
        // would otherwise carry it into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible before the looper is
        // drained.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    static Intent nextStarted(AppCompatActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void drainStarted(AppCompatActivity activity) {
        // The empty body is intended: each call removes one recorded intent, so the loop ends once
        // none are left.
        while (nextStarted(activity) != null) {
        }
    }

    static CmmMainActivity startMain() {
        return start(CmmMainActivity.class, null);
    }

    static View page(CmmMainActivity main, int position) {
        // requireView throws if the fragment at that position has no view yet.
        return main.pagerAdapter.getFragmentAt(position).requireView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void pressDone(View root, int id) {
        ((EditText) root.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    static void clickTab(CmmMainActivity main, int position) {
        // The tab strip's child index is taken to match the page position.
        main.tabStrip.getChildAt(position).performClick();
        idle();
    }

    static void clickMenu(AppCompatActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Opens the chart page and counts the bars its chart draws. */
    static int barsDrawn(CmmMainActivity main) {
        clickTab(main, 2);
        BarChart chart = page(main, 2).findViewById(R.id.loan_barchart);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        // The chart is laid out and drawn by hand at 320 by 200; the helper returns the number of
        // rectangles painted on the shadow canvas and takes that as the bar count.
        chart.layout(0, 0, 320, 200);
        chart.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount();
    }

    /** The message of the dialog fragment shown under the tag, or null when none is shown. */
    static String dialogMessage(AppCompatActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing tag, or a fragment whose dialog has not been created, gives null.
        if (f == null || f.getDialog() == null) return null;
        return ((TextView) f.getDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

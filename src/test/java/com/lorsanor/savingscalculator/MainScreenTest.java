/*
 * Drives the main screen's navigation drawer, options menu and back handling, and the screens they
 * open: help, settings, about, the plan list and the save screen. Most checks read the Intent an
 * action queued, then open the target activity from that Intent, as the system would, and inspect
 * its views, dialogs or toasts. The helpers here fire a drawer entry and return the Intent it
 * started, unwrap share choosers, and read the newest dialog. Mode, keypad and review-count
 * choices are checked by starting a fresh main screen after the action.
 */
package com.lorsanor.savingscalculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.finance.RecurringDeposit;
import app.finance.SavingsStore;
import util.FormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8 and 16 to 26: the drawer, the options menu and back on the main screen and the screens
 * it opens.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Fires the drawer entry as if tapped, runs the main looper so the resulting activity start is
     * recorded, and returns that started Intent.
     */
    private static Intent drawer(CmmMainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
        return nextStarted(main);
    }

    /**
     * Shares go through a chooser. This fails unless the wrapper is ACTION_CHOOSER and its
     * EXTRA_INTENT is ACTION_SEND, and returns that inner send Intent.
     */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * ShadowDialog holds the most recently shown dialog. The cast expects the AppCompat
     * AlertDialog and throws ClassCastException for any other kind.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of the newest dialog's standard message view.
     */
    private static String latestDialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drawerSwitchesModeAndTheModeIsKept() {
        CmmMainActivity main = startMain();
        Intent intent = drawer(main, R.id.nav_cd);
        // Masking keeps only CLEAR_TOP, so other flags on the Intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmmMainActivity cd = start(CmmMainActivity.class, intent);
        // Page 0 of a CD-mode screen is the goal form, and the first tab reads "CD".
        assertTrue(cd.pagerAdapter.getFragmentAt(0) instanceof GoalInputFragment);
        assertEquals(main.getString(R.string.term_calculator), cd.getSupportActionBar().getTitle());
        assertEquals("CD", ((TextView) cd.tabStrip.getChildAt(0)).getText().toString());

        // A plain restart with no extras still comes up in CD mode with the drawer's second entry
        // checked, so the mode choice is kept between starts.
        CmmMainActivity restarted = startMain();
        assertTrue(restarted.isCdMode);
        assertTrue(((NavigationView) restarted.findViewById(R.id.nav_view)).getMenu().getItem(1).isChecked());
        CmmMainActivity savings = start(CmmMainActivity.class, drawer(restarted, R.id.nav_savings));
        // The savings entry switches back, and page 0 is the savings form again.
        assertTrue(savings.pagerAdapter.getFragmentAt(0) instanceof LoanFormFragment);
    }

    @Test
    public void defaultResetsTheFormToTheDefaultPlan() {
        CmmMainActivity first = startMain();
        // Adds a 5,000 plan through the store before a new main screen opens, so that screen's
        // form shows 5,000.00.
        SavingsStore.getInstance(first).addSaving(
                new RecurringDeposit("Car", "", new Date(), 5000, 24, 0, 100, 5, true), first);
        CmmMainActivity main = startMain();
        assertEquals("5,000.00", text(page(main, 0), R.id.savings_goal));
        // Default puts back the 10,000 default plan and leaves no plan selected.
        clickMenu(main, R.id.action_default);
        assertEquals("10,000.00", text(page(main, 0), R.id.savings_goal));
        assertTrue(SavingsStore.getInstance(main).noneSelected());
        assertEquals(main.getString(R.string.default_settings_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearRecalculates() {
        CmmMainActivity main = startMain();
        type(page(main, 0), R.id.monthly_deposit, "250");
        clickMenu(main, R.id.action_clear);
        // The result line is built from the typed 250 deposit, so after Clear the form is
        // recalculated with that value.
        assertTrue(text(page(main, 0), R.id.result_target).startsWith("Saving $250.00 a month"));
    }

    @Test
    public void shareSendsTheResultsAsText() {
        CmmMainActivity main = startMain();
        clickMenu(main, R.id.menu_item_share);
        Intent send = sent(nextStarted(main));
        // The default plan has no name, so the subject is the nameless string.
        assertEquals(main.getString(R.string.nameless), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Checks the header, the default 10,000 goal and the 3-year term, each on its own line
        // indented by three spaces. The whole text is the assertion message, so a failure shows
        // it.
        assertTrue(text, text.startsWith(main.getString(R.string.savings_data) + "\n   "
                + main.getString(R.string.destination) + ": 10,000\n   " + main.getString(R.string.months) + ": 3 years"));
        // Both result paragraphs on the form must appear verbatim in the shared text.
        assertTrue(text, text.contains(text(page(main, 0), R.id.result_target)));
        assertTrue(text, text.contains(text(page(main, 0), R.id.bank_message)));
    }

    @Test
    public void drawerSharesTheAppAndShowsMoreApps() {
        CmmMainActivity main = startMain();
        // Sharing the app sends the share_URL string, and "more apps" is a VIEW Intent on the
        // more_apps string.
        Intent send = sent(drawer(main, R.id.nav_share));
        assertEquals(main.getString(R.string.share_URL), send.getStringExtra(Intent.EXTRA_TEXT));
        Intent more = drawer(main, R.id.nav_more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(main.getString(R.string.more_apps), more.getDataString());
    }

    @Test
    public void helpShowsTheModesHelpAndItsPrompt() {
        CmmMainActivity main = startMain();
        clickMenu(main, R.id.action_help);
        Intent intent = nextStarted(main);
        CmmHelpActivity help = start(CmmHelpActivity.class, intent);
        // The help page is a ScrollView whose first child holds the help text. Savings help shows
        // when the Intent has no CD flag.
        ScrollView page = (ScrollView) help.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertEquals(main.getString(R.string.help_savings), ((TextView) page.getChildAt(0)).getText().toString());

        // The help menu inside the help screen shows the prompt as a dialog.
        clickMenu(help, R.id.action_help);
        assertEquals(main.getString(R.string.help_prompt), latestDialogMessage());

        // putExtra changes the same Intent and returns it, so the CD flag alone switches the page
        // to CD help.
        help = start(CmmHelpActivity.class, intent.putExtra("cd_calculator", true));
        page = (ScrollView) help.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertEquals(main.getString(R.string.help_cd), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsApplyKeypadAndTheme() {
        CmmMainActivity main = startMain();
        SettingsActivity settings = start(SettingsActivity.class, drawer(main, R.id.nav_settings));
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        SwitchPreferenceCompat keypad = prefs.findPreference("numeric_keyboard");
        // performClick flips the switch. The next main screen reads it and gives the goal field
        // the phone keypad input type.
        keypad.performClick();
        main = startMain();
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) page(main, 0).findViewById(R.id.savings_goal)).getInputType());

        // A new theme recreates the running screens, so it is applied here as the main screen's
        // start applies it.
        ListPreference theme = prefs.findPreference("theme");
        assertTrue(Arrays.asList(theme.getEntryValues()).contains("system"));
        // Setting "dark" stores the value, and loadSettings then turns it into MODE_NIGHT_YES.
        theme.setValue("dark");
        FormatUtils.loadSettings(PreferenceManager.getDefaultSharedPreferences(main));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        CmmMainActivity main = startMain();
        CmmAboutActivity about = start(CmmAboutActivity.class, drawer(main, R.id.nav_about));
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void rateOpensTheStorePageAndIsOfferedOnceAfterAFewStarts() {
        CmmMainActivity main = startMain();
        drawer(main, R.id.nav_rate);
        // The rate message is formatted with the savings calculator's name.
        assertEquals(main.getString(R.string.rate_message, main.getString(R.string.savings_calculator)), latestDialogMessage());
        // Accepting the offer opens the store page for this app's package.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorsanor.savingscalculator", store.getDataString());

        // Clearing the "review" preferences and the shown dialogs starts the count afresh. setup()
        // then counts as the first start.
        main.getSharedPreferences("review", 0).edit().clear().commit();
        ShadowDialog.reset();
        ActivityController<CmmMainActivity> c = Robolectric.buildActivity(CmmMainActivity.class).setup();
        // Each pass first checks that the previous start showed no dialog, then runs a full
        // pause/stop/start/resume as the next start. The fifth start shows the offer, which is
        // declined and cleared so the next pass starts from no dialog.
        for (int start = 2; start <= 6; start++) {
            assertNull(ShadowDialog.getLatestDialog());
            c.pause().stop().start().resume();
            idle();
            if (start == 5) {
                assertTrue(latestDialog().isShowing());
                latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                ShadowDialog.reset();
            }
        }
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsReported() {
        CmmMainActivity main = startMain();
        View banner = main.findViewById(R.id.layout_adView);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Tapping both remove-ads entries without a purchase leaves the banner and the drawer
        // entry visible.
        drawer(main, R.id.nav_remove_ads);
        clickMenu(main, R.id.menu_item_noads);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());

        // Setting the purchases value to "noads" reports a purchase. idle lets the screen react,
        // so the banner, the drawer entry and the menu entry are hidden.
        SavingsCalculatorApp.adManager.purchases.setValue("noads");
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());
        assertFalse(main.optionsMenu.findItem(R.id.menu_item_noads).isVisible());
        // A settings screen opened after the purchase hides its ad unit too.
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.ad_unit_2).getVisibility());
    }

    @Test
    public void adsShowWhileNotRemoved() {
        CmmMainActivity main = startMain();
        // Without a purchase, the banner, the menu entry and the settings ad all stay visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adView).getVisibility());
        assertTrue(main.optionsMenu.findItem(R.id.menu_item_noads).isVisible());
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ad_unit_2).getVisibility());
    }

    @Test
    public void backClosesTheDrawerFirstAndOtherScreensReturnToMain() {
        CmmMainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening with animation off leaves the drawer fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back only starts closing it and leaves the activity
        // running.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // 100 frames of 16 ms give about 1.6 s of simulated time for the slide to finish.
        for (int frame = 0; frame < 100; frame++) {
            // The closing slide advances only when the drawer is drawn.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // With the drawer closed, the next back finishes the main screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());

        // Settings, the list and the save screen each start the main screen on back. The save
        // screen is given the selected plan under "loan_to_save".
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(CmmMainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        CmmListActivity list = start(CmmListActivity.class, null);
        list.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(CmmMainActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        CmmSaveActivity save = start(CmmSaveActivity.class, new Intent().putExtra("loan_to_save",
                SavingsStore.getInstance(main).getSelectedSaving()));
        save.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(CmmMainActivity.class.getName(), nextStarted(save).getComponent().getClassName());
    }
}

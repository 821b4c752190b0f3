/*
 * Runs the CD side of the app through its main screen, with the "cd_calculator" preference
 * switched on before every test. It checks the form's results for a deposit, the shared text, the
 * error dialogs for bad input, the schedule grouped by compounding period and the chart's bar
 * count. The expected figures all come from a 10,000 deposit at 5% for 24 months, compounded
 * monthly.
 */
package com.lorsanor.savingscalculator;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;

import app.finance.CdStore;

import static org.junit.Assert.assertEquals;

/**
 * Jobs 5, 6 and 7: the CD form, its schedule and its chart.
 */
public class CdModeTest extends AppTestBase {

    @Before
    public void cdMode() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so every test here opens the main screen
        // in CD mode.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cd_calculator", true).commit();
    }

    @Test
    public void formCalculatesTheCd() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        type(form, R.id.goal_amount, "10,000");
        type(form, R.id.goal_term, "24");
        type(form, R.id.goal_rate, "5");
        ((Spinner) form.findViewById(R.id.goal_frequency)).setSelection(3);
        pressDone(form, R.id.goal_rate);

        // These figures match monthly compounding: 10,000 × (1 + 0.05/12)^24 ≈ 11,049.41 at
        // maturity, so the interest earned is 11,049.41 − 10,000 = 1,049.41.
        assertEquals("$11,049.41", text(form, R.id.gross_amount));
        assertEquals("$10,000.00", text(form, R.id.total_contributed));
        assertEquals("1,049.41", text(form, R.id.interest_earned));
        assertEquals("5.25", text(form, R.id.result_interest_rate));
    }

    @Test
    public void shareSendsTheCdResults() {
        CmmMainActivity main = startMain();
        clickMenu(main, R.id.menu_item_share);
        Intent send = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing without touching the form gives the same default CD. The 5.12 annual yield is (1
        // + 0.05/12)^12 − 1 ≈ 5.116%, rounded to two places.
        assertEquals(main.getString(R.string.cd_data) + "\n   " + main.getString(R.string.cd_amount) + ": 10,000\n   "
                + main.getString(R.string.cd_term) + ": 24\n   " + main.getString(R.string.cd_interest) + ": 5.00\n   "
                + main.getString(R.string.cd_compounds) + ": Monthly\n\n" + main.getString(R.string.detail_info) + "\n   "
                + main.getString(R.string.cd_total_dep) + " 10,000\n   " + main.getString(R.string.cd_total_int) + " 1,049.41\n   "
                + main.getString(R.string.cd_maturity) + " 11,049.41\n   " + main.getString(R.string.cd_annual_yield) + " 5.12\n\n"
                + main.getString(R.string.share_footer), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invalidInputShowsItsMessage() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        // Each row holds amount, term, rate, dialog tag and expected message. An amount of 9, a
        // zero term and a zero rate each fail in turn.
        String[][] cases = {
                {"9", "24", "5", "invalid_goal", main.getString(R.string.invalid_goal_error)},
                {"1000", "0", "5", "invalid_term", main.getString(R.string.invalid_goal_term)},
                {"1000", "24", "0", "never_reach_goal", main.getString(R.string.invalid_goal_rate)},
        };
        for (String[] c : cases) {
            type(form, R.id.goal_amount, c[0]);
            type(form, R.id.goal_term, c[1]);
            type(form, R.id.goal_rate, c[2]);
            pressDone(form, R.id.goal_rate);
            // The dialog tag is also the assertion message, so a failure names its case.
            assertEquals(c[3], c[4], dialogMessage(main, c[3]));
        }
    }

    @Test
    public void scheduleListsEachCompoundingPeriod() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        // Only the term and the frequency change. 25 months in quarters is eight full quarters
        // plus one month, and the list is expected to hold 9 rows.
        type(form, R.id.goal_term, "25");
        ((Spinner) form.findViewById(R.id.goal_frequency)).setSelection(2);
        // Runs pending main-looper work, such as the spinner's selection callback, before the
        // schedule tab opens.
        idle();
        clickTab(main, 1);

        ListView list = page(main, 1).findViewById(android.R.id.list);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.period_quarter), text(page(main, 1), R.id.schedule_summary_label));
        // Position 4 is the fifth quarter, the first of year 2, so it carries the year header.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Year 2", text(row, R.id.year_label));
        assertEquals(View.VISIBLE, row.findViewById(R.id.balance_list_header).getVisibility());
    }

    @Test
    public void chartDrawsABarForEachPeriod() {
        CmmMainActivity main = startMain();
        int bars = barsDrawn(main);
        // The chart has one more bar than there are months in the term.
        assertEquals(CdStore.getInstance(main).getSelectedCd().getMonthsToSave() + 1, bars);
    }
}

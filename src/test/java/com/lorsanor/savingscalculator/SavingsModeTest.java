/*
 * Checks the savings form's result sentences and its error dialogs. It also checks the tab guard
 * that keeps an invalid form from reaching the schedule, the schedule's switch between running to
 * the target and running for the plan's term, and the chart's bar count. The worked cases use a
 * zero rate, so the months to target are simply goal ÷ deposit.
 */
package com.lorsanor.savingscalculator;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import app.finance.RecurringDeposit;
import app.finance.SavingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 2, 3, 4 and 9: the savings form, its schedule with the plan switch, and its chart.
 */
public class SavingsModeTest extends AppTestBase {

    /**
     * Callers set all six fields each time, so values from an earlier case never carry over.
     */
    private static void fill(View form, String goal, String years, String months, String initial,
                             String deposit, String rate) {
        type(form, R.id.savings_goal, goal);
        type(form, R.id.years, years);
        type(form, R.id.months, months);
        type(form, R.id.initial_amount, initial);
        type(form, R.id.monthly_deposit, deposit);
        type(form, R.id.interest_rate, rate);
    }

    @Test
    public void doneCalculatesThePlan() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        // A 1,200 goal at 100 a month is 1,200 ÷ 100 = 12 months, exactly the 1-year term, so no
        // bank message is shown.
        fill(form, "1,200", "1", "0", "0", "100", "0");
        pressDone(form, R.id.interest_rate);

        assertEquals("Saving $100.00 a month, you reach the target at the end of the term, earning $0.00 in interest.",
                text(form, R.id.result_target));
        assertEquals(View.GONE, form.findViewById(R.id.bank_message).getVisibility());

        // At 50 a month the goal takes 1,200 ÷ 50 = 24 months, 2 years. The bank message offers
        // 1,200 ÷ 12 = 100 a month instead.
        type(form, R.id.monthly_deposit, "50");
        pressDone(form, R.id.interest_rate);
        assertEquals("Saving $50.00 a month, the target is not reached within 1 year: it takes 2 years, earning $0.00 in interest.",
                text(form, R.id.result_target));
        assertEquals("A fixed monthly transfer over 1 year would be $100.00, earning $0.00 in interest.",
                text(form, R.id.bank_message));

        // At 200 a month the goal is reached in 6 months, and the 100 fixed transfer is reported
        // as "only".
        type(form, R.id.monthly_deposit, "200");
        pressDone(form, R.id.interest_rate);
        assertEquals("Saving $200.00 a month, you reach the target in 6 months, earning $0.00 in interest.",
                text(form, R.id.result_target));
        assertEquals("A fixed monthly transfer over 1 year would be only $100.00, earning $0.00 in interest.",
                text(form, R.id.bank_message));
    }

    @Test
    public void invalidInputShowsItsMessageAndKeepsThePlan() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        RecurringDeposit plan = SavingsStore.getInstance(main).getSelectedSaving();
        // Columns are goal, years, months, initial, deposit, rate, tag and message. A deposit or
        // initial amount equal to the goal is already refused.
        String[][] cases = {
                {"9", "1", "0", "0", "100", "5", "invalid_goal", main.getString(R.string.target_invalid)},
                {"1000", "0", "0", "0", "100", "5", "invalid_term", main.getString(R.string.years_invalid)},
                {"1000", "1", "0", "0", "0.5", "0", "never_reach_goal", main.getString(R.string.never_reach_target)},
                {"1000", "1", "0", "0", "0", "5", "never_reach_goal", main.getString(R.string.never_reach_target)},
                {"1000", "1", "0", "0", "1000", "5", "goal_less_deposit", main.getString(R.string.target_less_than_pmt)},
                {"1000", "1", "0", "1000", "100", "5", "goal_less_init_amount", main.getString(R.string.target_less_than_init)},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], c[4], c[5]);
            pressDone(form, R.id.interest_rate);
            assertEquals(c[6], c[7], dialogMessage(main, c[6]));
            // Each dialog is removed by tag before the next case, so the two never_reach_goal
            // cases each read their own dialog.
            main.getSupportFragmentManager().beginTransaction()
                    .remove(main.getSupportFragmentManager().findFragmentByTag(c[6])).commitNow();
        }
        // Refused input leaves the default plan's 10,000 target unchanged.
        assertEquals(10000, plan.getTargetAmount(), 0);
    }

    @Test
    public void tabSwitchWaitsForAValidForm() {
        CmmMainActivity main = startMain();
        View form = page(main, 0);
        type(form, R.id.savings_goal, "5");
        // A goal of 5 keeps the pager on page 0 and shows the invalid-target dialog.
        clickTab(main, 1);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.target_invalid), dialogMessage(main, "invalid_goal"));

        type(form, R.id.savings_goal, "2,000");
        clickTab(main, 1);
        // A valid goal lets the tab change, is stored on the plan, and the schedule has one row
        // per projectToTarget entry.
        assertEquals(1, main.viewPager.getCurrentItem());
        RecurringDeposit plan = SavingsStore.getInstance(main).getSelectedSaving();
        assertEquals(2000, plan.getTargetAmount(), 0);
        ListView list = page(main, 1).findViewById(android.R.id.list);
        assertEquals(plan.projectToTarget().size(), list.getAdapter().getCount());
    }

    @Test
    public void scheduleSwitchesBetweenTheTwoPlans() {
        CmmMainActivity main = startMain();
        clickTab(main, 1);
        RecurringDeposit plan = SavingsStore.getInstance(main).getSelectedSaving();
        ListView list = page(main, 1).findViewById(android.R.id.list);
        assertEquals(plan.projectToTarget().size(), list.getAdapter().getCount());
        // Only the "term" switch is offered while the schedule runs to the target.
        assertTrue(main.optionsMenu.findItem(R.id.mode_test).isVisible());
        assertEquals("Load plan term", main.optionsMenu.findItem(R.id.mode_test).getTitle().toString());

        clickMenu(main, R.id.mode_test);
        // In term mode, there is one row per month of the term and the menu offers the switch back
        // instead.
        assertEquals(plan.getMonthsToSave(), list.getAdapter().getCount());
        assertFalse(main.optionsMenu.findItem(R.id.mode_test).isVisible());
        assertEquals("Load plan actual", main.optionsMenu.findItem(R.id.mode_actual).getTitle().toString());
        View row = list.getAdapter().getView(0, null, list);
        // The first row opens year 1, so it carries the year header.
        assertEquals(View.VISIBLE, row.findViewById(R.id.balance_list_header).getVisibility());
        assertEquals("Year 1", text(row, R.id.year_label));

        clickMenu(main, R.id.mode_actual);
        // Switching back restores the row count that runs to the target.
        assertEquals(plan.projectToTarget().size(), list.getAdapter().getCount());
    }

    @Test
    public void chartDrawsABarForEachMonthOfTheTerm() {
        CmmMainActivity main = startMain();
        int bars = barsDrawn(main);
        // The chart has one more bar than there are months in the term.
        assertEquals(SavingsStore.getInstance(main).getSelectedSaving().getMonthsToSave() + 1, bars);
    }
}

/*
 * Supplies the bar data for the savings chart: the host's selected investment is cast to a
 * recurring deposit, and its term projection becomes one bar per month after a leading bar for the
 * initial amount.
 */
package com.lorsanor.savingscalculator;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import app.finance.Investment;
import app.finance.PaymentRow;
import app.finance.RecurringDeposit;

import java.util.ArrayList;

/**
 * Bar chart of the selected savings plan over its term. Bar 0 is the initial amount and bar n is
 * the balance after month n.
 */
public class PlanHost extends BarChartFragment {

    public static PlanHost newInstance() {
        return new PlanHost();
    }

    public void refresh() {
        refreshChart();
    }

    @Override
    BarDataSet buildDataSet() {
        // The cast throws ClassCastException whenever the host's selection is not a
        // RecurringDeposit.
        RecurringDeposit plan = (RecurringDeposit) host.getSelectedLoan();

        // The label is updated only when it exists; the data set is built either way.
        if (periodLabel != null) {
            periodLabel.setText(getString(R.string.chart_period_label) + " "
                    + getString(R.string.period_month));
        }

        ArrayList<PaymentRow> term = plan.projectTerm();
        ArrayList<BarEntry> entries = new ArrayList<>();
        // Bar 0 does not come from the projection, so a 27-month term gives 28 bars when the
        // projected rows number their periods from 1.
        entries.add(new BarEntry(0, (float) plan.getInitialAmount()));
        for (PaymentRow row : term) {
            entries.add(new BarEntry(row.getPeriod(), (float) row.getBalance()));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColor(Color.rgb(255, 64, 129));
        return dataSet;
    }

    public interface PlanSource {
        Investment getSelectedLoan();
    }
}

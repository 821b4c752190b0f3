package com.lorsanor.savingscalculator;

import util.FormatUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.finance.Investment;
import app.finance.PaymentRow;
import app.finance.RecurringDeposit;

import java.util.ArrayList;

/**
 * Lists the monthly rows of the displayed savings plan: the actual plan (the monthly deposit until
 * the target) or, in test mode, the term plan (the payment that reaches the target at the end of
 * the term).
 */
public class SavingsBreakdownFragment extends BreakdownListFragment {
    boolean testMode = false;

    public static SavingsBreakdownFragment newInstance() {
        return new SavingsBreakdownFragment();
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
        populateList();
    }

    public void refresh() {
        populateList();
    }

    /**
     * After each fill the host is told which plan shows and the name of the other one, so its
     * menu offers the switch.
     */
    @Override
    public void populateList() {
        RecurringDeposit deposit = (RecurringDeposit) planProvider.getDisplayedLoan();
        ArrayList<PaymentRow> rows = testMode ? deposit.projectTerm() : deposit.projectToTarget();
        String actualName = getString(R.string.plan_actual);
        String termName = getString(R.string.plan_test);

        if (summaryLabel != null) {
            summaryLabel.setText(testMode ? termName : actualName);
        }
        setListAdapter(new PaymentAdapter(rows));
        planProvider.setUserStatus(!testMode, testMode ? actualName : termName);
    }

    public interface PlanProvider {
        Investment getDisplayedLoan();

        void setUserStatus(boolean actual, String title);
    }

    private class PaymentAdapter extends ArrayAdapter<PaymentRow> {
        public PaymentAdapter(ArrayList<PaymentRow> rows) {
            super(getActivity(), 0, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentRow row = getItem(position);

            View view = bindRow(convertView, row.getYear(), row.getPeriod(), row.getInterest(),
                    row.getBalance());

            TextView paymentView = view.findViewById(R.id.row_payment);
            paymentView.setVisibility(View.VISIBLE);
            paymentView.setText(FormatUtils.formatAmount(row.getPayment()));

            return view;
        }
    }
}

/*
 * Lists the period-by-period schedule of the deposit that the host activity reports as displayed.
 * populateList asks the host for that plan, builds its schedule, sets a heading naming the
 * compounding period and installs an adapter. The adapter's rows are filled by bindRow.
 * onDestroyView sets a stale flag, so the next onCreateView repopulates the list for the new view.
 * The host activity must implement SavingsBreakdownFragment.PlanProvider, or onAttach throws.
 */
package com.lorsanor.savingscalculator;

import util.FormatUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.finance.CompoundCd;
import app.finance.ScheduleRow;

import java.util.ArrayList;

public class BreakdownListFragment extends ListFragment {
    SavingsBreakdownFragment.PlanProvider planProvider;
    View rootView;
    TextView summaryLabel;
    /**
     * Set when the view is destroyed; onCreateView repopulates the list and clears the flag.
     */
    boolean stale = false;

    public static BreakdownListFragment newInstance() {
        return new BreakdownListFragment();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // The cast throws ClassCastException if the host activity does not implement
        // SavingsBreakdownFragment.PlanProvider.
        planProvider = (SavingsBreakdownFragment.PlanProvider) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_breakdown_list,
                parent, false);

        summaryLabel = rootView
                .findViewById(R.id.schedule_summary_label);

        if (stale) {
            populateList();
            stale = false;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stale = true;
    }

    public void populateList() {
        // The cast assumes the displayed plan is a CompoundCd.
        CompoundCd loan =
                (CompoundCd) planProvider.getDisplayedLoan();
        ArrayList<ScheduleRow> schedule = loan.buildSchedule();

        // summaryLabel is null until onCreateView binds it. Compounding values not listed below
        // leave the text unchanged.
        if (summaryLabel != null) {
            switch(loan.getCompounding()) {
                case YEAR:
                    summaryLabel.setText(requireActivity().getString(
                            R.string.period_year));
                    break;
                case SEMIANNUAL:
                    summaryLabel.setText(requireActivity().getString(
                            R.string.period_half));
                    break;
                case QUARTER:
                    summaryLabel.setText(requireActivity().getString(
                            R.string.period_quarter));
                    break;
                case MONTH:
                    summaryLabel.setText(requireActivity().getString(
                            R.string.period_month));
                    break;
                default:
                    break;
            }
        }

        // Each call builds a new adapter from a freshly built schedule, replacing the previous
        // rows.
        BreakdownAdapter adapter =
                new BreakdownAdapter(schedule);
        setListAdapter(adapter);
    }

    /**
     * Fills a list_item_balance row with a year header, period, interest and balance. Both
     * breakdown lists bind their rows through this.
     */
    View bindRow(View convertView, int year, int period, double interest, double balance) {
        // A recycled row view is reused as is. Only when there is none is the layout inflated,
        // without a parent.
        if (convertView == null) {
            convertView = requireActivity().getLayoutInflater()
                    .inflate(R.layout.list_item_balance, null);
        }

        LinearLayout header = convertView.findViewById(R.id.balance_list_header);

        // Only rows with a positive year show the header. The year text below is still set when
        // the header is hidden.
        if (year > 0) {
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        TextView yearView = convertView
                .findViewById(R.id.year_label);
        // The year number is appended to the label string; for example, year 2 gives the label
        // followed by "2".
        yearView.setText(requireActivity().getResources()
                .getString(R.string.label_years)
                + year);

        TextView periodView =
                convertView.findViewById(R.id.row_period);
        periodView.setText(period + "");

        TextView interestView =
                convertView.findViewById(R.id.row_interest);
        interestView.setText(FormatUtils
                .formatAmount(interest));

        TextView balanceView =
                convertView.findViewById(R.id.row_balance);
        balanceView.setText(FormatUtils
                .formatAmount(balance));

        return convertView;
    }

    private class BreakdownAdapter extends ArrayAdapter<ScheduleRow> {
        public BreakdownAdapter(ArrayList<ScheduleRow> schedule) {
            // Layout resource 0 is never inflated by the adapter, because getView supplies every
            // row view through bindRow.
            super(getActivity(), 0, schedule);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleRow row = getItem(position);

            return bindRow(convertView, row.getYear(), row.getPeriod(), row.getInterest(),
                    row.getBalance());
        }
    }
}

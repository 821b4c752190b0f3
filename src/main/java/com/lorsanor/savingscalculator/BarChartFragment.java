/*
 * Draws a bar chart of a compound deposit's balance over time, using the plan that the host
 * activity reports as selected. buildDataSet reads that plan, writes the compounding period into
 * the label, and turns the starting amount plus each schedule row's balance into bars. renderChart
 * wraps those bars in chart data and applies fixed axis, legend and touch settings before handing
 * the data to the chart. onDestroyView marks the chart stale, so the next onCreateView redraws it
 * into the newly inflated chart view. The host must be attached before any render, because the
 * plan comes from it.
 */
package com.lorsanor.savingscalculator;

import util.FormatUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import app.finance.CompoundCd;
import app.finance.ScheduleRow;

import java.util.ArrayList;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChartFragment extends Fragment {
    BarChart chart;
    TextView periodLabel;
    PlanHost.PlanSource host;

    /**
     * Set by onDestroyView and cleared once onCreateView has redrawn the chart. It starts false,
     * so the first view is not drawn here.
     */
    boolean chartStale = false;

    BarDataSet buildDataSet() {
        // The cast assumes the selected plan is a CompoundCd; any other type throws
        // ClassCastException.
        CompoundCd plan = (CompoundCd)
                host.getSelectedLoan();

        // periodLabel is null until onCreateView binds it. Compounding values not listed below
        // leave the label unchanged.
        if (periodLabel != null) {
            String label = requireActivity()
                    .getString(R.string.chart_period_label);

            switch(plan.getCompounding()) {
                case YEAR:
                    periodLabel.setText(label + " " +
                            requireActivity().getString(R.string.period_year));
                    break;
                case SEMIANNUAL:
                    periodLabel.setText(label + " " +
                            requireActivity().getString(R.string.period_half));
                    break;
                case MONTH:
                    periodLabel.setText(label + " " +
                            requireActivity().getString(R.string.period_month));
                    break;
                case QUARTER:
                    periodLabel.setText(label + " " +
                            requireActivity().getString(R.string.period_quarter));
                    break;
                default:
                    break;
            }
        }

        ArrayList<ScheduleRow> fullSchedule   = plan.buildSchedule();
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Bar 0 holds the starting amount, so schedule row i is placed at x = i + 1. For example,
        // a 3-row schedule gives bars at x = 0, 1, 2 and 3.
        entries.add(new BarEntry(0, (float) plan.getInitialAmount()));

        for(int i = 0; i < fullSchedule.size(); i++) {
            entries.add(new BarEntry(i + 1,
                    (float) fullSchedule.get(i).getBalance()));
        }

        // The label is left empty because renderChart disables the legend.
        BarDataSet dataSet = new BarDataSet(entries,
                "");
        dataSet.setColor(Color.rgb(255, 64, 129));

        return dataSet;
    }

    public static BarChartFragment newInstance() {
        return new BarChartFragment();
    }

    public void renderChart() {
        IBarDataSet dataSet = buildDataSet();
        // Per-bar value text is not drawn, so amounts appear only on the left axis.
        dataSet.setDrawValues(false);

        final ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        final BarData data = new BarData(dataSets);
        // Bars sit one x unit apart, so a width of 0.6 leaves a gap of 0.4 between neighbours.
        data.setBarWidth(0.6f);

        chart.getDescription().setEnabled(false);
        final XAxis bottomAxis = chart.getXAxis();
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setTextSize(14);
        bottomAxis.setTextColor(FormatUtils
                .getTextColor(requireActivity()));
        bottomAxis.setDrawGridLines(true);
        // A granularity of 1 keeps x-axis labels on whole numbers, which matches the integer bar
        // positions.
        bottomAxis.setGranularity(1f);
        bottomAxis.setGranularityEnabled(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(14);
        leftAxis.setTextColor(FormatUtils
                .getTextColor(requireActivity()));

        final YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        // Touch is turned off entirely, so the chart cannot be zoomed or dragged.
        chart.setTouchEnabled(false);
        chart.setExtraBottomOffset(10);

        chart.setData(data);
    }

    public void refreshChart() {
        // Removes the chart's child views before renderChart sets fresh data from the current
        // plan.
        chart.removeAllViews();

        renderChart();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // The cast throws ClassCastException if the host activity does not implement
        // PlanHost.PlanSource.
        host = (PlanHost.PlanSource) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barchart,
                parent, false);

        chart = view.findViewById(R.id.loan_barchart);
        periodLabel = view.findViewById(R.id.chart_period_label);

        // Redraws into the freshly inflated chart, which requires the host to still have a
        // selected plan.
        if(chartStale) {
            refreshChart();
            chartStale = false;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The chart view is gone, so the next onCreateView must rebuild it.
        chartStale = true;
    }
}

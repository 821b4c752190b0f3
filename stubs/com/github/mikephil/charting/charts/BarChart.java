// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * A plain bar chart. Each entry is a filled rectangle in its data set's colour, with the x values
 * spread over the width and the heights scaled to the largest y. Axes, legend and description
 * settings are only stored.
 */
public class BarChart extends ViewGroup {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint();
    private BarData data;
    /** Extra space under the bars, in dp. */
    private float extraBottomOffset = 0f;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // The plain chart takes no touch, so there is nothing to zoom or drag.
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The chart has no children to place.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;

        // Find the x range and the largest y over all entries.
        boolean any = false;
        float minX = 0f;
        float maxX = 0f;
        float maxY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (!any) {
                    minX = e.getX();
                    maxX = e.getX();
                    any = true;
                } else {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                }
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!any || maxY <= 0f) return;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom()
                - extraBottomOffset * getResources().getDisplayMetrics().density;
        float height = bottom - top;
        if (width <= 0f || height <= 0f) return;

        // One slot per x step, each bar centred in its slot.
        float slot = width / (maxX - minX + 1f);
        float barWidth = slot * data.getBarWidth();
        for (IBarDataSet set : data.getDataSets()) {
            barPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getY() <= 0f) continue;
                float centre = left + (e.getX() - minX + 0.5f) * slot;
                float barTop = bottom - height * (e.getY() / maxY);
                canvas.drawRect(centre - barWidth / 2f, barTop, centre + barWidth / 2f, bottom,
                        barPaint);
            }
        }
    }
}

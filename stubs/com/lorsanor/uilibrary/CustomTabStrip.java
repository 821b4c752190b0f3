// Stand-in for the maker's UI library tab strip, which no registry here serves: only the members this app calls.
package com.lorsanor.uilibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import pager.PageChangeListener;

/**
 * A row of equal-width text tabs for a ViewPager2. The selected tab is marked by its text colour
 * and by an indicator bar under it that follows the page scroll.
 */
public class CustomTabStrip extends LinearLayout {

    /** Supplies the tab titles. The pager's adapter implements it. */
    public interface PageTitleProvider {
        CharSequence getPageTitle(int position);
    }

    /** Decides whether a tab click may switch the page. */
    public interface OnTabClickListener {
        boolean onTabClick(int position);
    }

    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private ViewPager2 pager;
    private PageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int selectedPosition = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    private final ViewPager2.OnPageChangeCallback pageCallback =
            new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabColors();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CustomTabStrip(Context context) {
        this(context, null);
    }

    public CustomTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(Color.DKGRAY);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(0x1A000000);
    }

    public void setViewPager(ViewPager2 pager) {
        if (this.pager != null) {
            this.pager.unregisterOnPageChangeCallback(pageCallback);
        }
        this.pager = pager;
        removeAllViews();
        if (pager == null) return;

        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        int count = (adapter != null) ? adapter.getItemCount() : 0;
        int padding = Math.round(12 * density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            if (adapter instanceof PageTitleProvider) {
                tab.setText(((PageTitleProvider) adapter).getPageTitle(position));
            }
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setFocusable(true);
            tab.setOnClickListener(v -> onTabClicked(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        updateTabColors();
        pager.registerOnPageChangeCallback(pageCallback);
        invalidate();
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabColors();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabColors();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    private void onTabClicked(int position) {
        if (pager == null) return;
        if (tabClickListener == null || tabClickListener.onTabClick(position)) {
            pager.setCurrentItem(position);
        }
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) return;
        int height = getHeight();

        // Thin vertical lines between neighbouring tabs.
        float dividerWidth = Math.max(1f, density);
        float dividerInset = 12 * density;
        for (int i = 0; i < count - 1; i++) {
            float x = getChildAt(i).getRight();
            canvas.drawRect(x - dividerWidth / 2f, dividerInset, x + dividerWidth / 2f,
                    height - dividerInset, dividerPaint);
        }

        // The indicator sits under the current tab and slides towards the next one while
        // scrolling.
        int position = Math.max(0, Math.min(scrollPosition, count - 1));
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0f && position + 1 < count) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        float indicatorHeight = 3 * density;
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}

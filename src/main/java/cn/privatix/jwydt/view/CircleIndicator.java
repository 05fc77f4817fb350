/*
 * Draws one dot per ViewPager page and marks the current page through each dot's selected state,
 * updating on every page change.
 */
package cn.privatix.jwydt.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.privatix.jwydt.R;

/**
 * 图片滑动的小圆点: 每页一个, 当前页选中
 */
public class CircleIndicator extends LinearLayout {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps a repeat call from adding a second set of dots.
        removeAllViews();
        // 8 dp in pixels: at density 2.0 the dots are 16 px square with an 8 px left margin.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // The pager's adapter must be set before this call; the count is read now, so pages added
        // later get no dot.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.indicator_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one dot is selected when the position is in range; an out-of-range position
            // selects none.
            getChildAt(i).setSelected(i == position);
        }
    }
}

/*
 * A ViewPager with only the two standard constructors, so it behaves like the library pager and
 * can be inflated from layout XML.
 */
package com.galrenix.childsong;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the landing screen's episode grids, one page per grid.
 */
public class ZZViewPager extends ViewPager {
    public ZZViewPager(Context context) {
        super(context);
    }

    public ZZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

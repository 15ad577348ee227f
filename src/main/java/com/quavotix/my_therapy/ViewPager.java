/*
 * Pager whose touch handling can be switched off by a flag that other code sets.
 */
package com.quavotix.my_therapy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can ignore swipes; tabs and setCurrentItem still change the page.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    private boolean mPagingEnabled = true;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, both touch hooks return false before the parent runs, so no drag is
        // tracked or intercepted and child views keep their touches.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}

/*
 * A ViewPager whose one change is to catch the IllegalArgumentException its touch interception can
 * throw.
 */
package galrato.com.eraser.custom.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages: a pinch that ends with one pointer makes ViewPager's intercept
 * throw IllegalArgumentException (pointer index out of range); it is treated as not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child page, so a zoom in progress keeps
            // receiving it and the pager does not start a swipe.
            return false;
        }
    }
}

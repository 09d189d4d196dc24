/*
 * Measures once so the pages exist, then measures each page freely and fixes the pager's height to
 * the largest. Both touch hooks return false, so swipes are neither handled nor intercepted.
 */
package cn.mellerex.framework.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 不能手指滑动翻页的ViewPager，只由代码（setCurrentItem）切换页面。
 * Inside a ScrollView, where its height is not fixed, it takes the height of its tallest page.
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		// ViewPager has no three-argument constructor; the style is not used.
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// The first pass adds the pages, the second takes the tallest one's height.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// UNSPECIFIED lets each page report its natural height whatever limit the pager
				// itself was given.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// resolveSize caps the tallest page height by an AT_MOST limit. Pages of 200 and 350
			// px under AT_MOST 300 give 300, and under UNSPECIFIED give 350.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false from both leaves touches to the parent views.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}

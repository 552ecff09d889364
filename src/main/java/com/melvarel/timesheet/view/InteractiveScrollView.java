package com.melvarel.timesheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view that reports scroll changes to an optional OnBottomReachedListener.
 */
public class InteractiveScrollView extends ScrollView {

	OnBottomReachedListener onBottomReachedListener;

	public InteractiveScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InteractiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractiveScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reports only a scroll that shows the bottom of the last child, before the superclass
		// handles the change; with no listener set, it behaves like a plain ScrollView.
		View view = getChildAt(getChildCount() - 1);
		if (onBottomReachedListener != null && view.getBottom() - (getHeight() + t) <= 0) {
			onBottomReachedListener.onBottomReached();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public OnBottomReachedListener getOnBottomReachedListener() {
		return onBottomReachedListener;
	}

	public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
		this.onBottomReachedListener = onBottomReachedListener;
	}

	public interface OnBottomReachedListener {
		public void onBottomReached();
	}
}

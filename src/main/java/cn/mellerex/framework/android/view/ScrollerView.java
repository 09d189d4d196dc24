/*
 * Passes each scroll position change of the ScrollView to one optional listener, after the
 * ScrollView has handled the change itself.
 */
package cn.mellerex.framework.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置变化的ScrollView。
 */
public class ScrollerView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	public ScrollerView(Context context) {
		super(context);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Holds a single listener; a new call replaces it, and null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			// l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
			// previous ones.
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}

/*
 * A floating traffic widget that inflates its own layout, shows total, used and today's data with
 * a progress bar, and switches between a collapsed and an expanded look. Expanding starts a
 * 5-second timer on a Handler that collapses the widget again. setData fills the texts, colours
 * today's value against a daily limit read from SharedPreferencesUtil, and sets the usage
 * percentage. clickHandler opens TrafficPopWindowActivity in a new task.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;
import com.mellerex.act.activity.TrafficPopWindowActivity;
import com.mellerex.act.utils.SharedPreferencesUtil;

public class TrafficPopWindow extends RelativeLayout implements
		AnnotationHandler.AnnotationHandleable {
	static final String TAG = "TrafficPopWindow";
	private Context context;
	@ViewItem(id = R.id.data_flow_progress)
	private DataFlowProgressBar vDataFlowProgress;
	@ViewItem(id = R.id.collapsed_bg)
	private View vCollapsedBg;
	@ViewItem(id = R.id.total_and_used_traffic_bar)
	private View vTotalAndUsedTrafficBar;
	@ViewItem(id = R.id.today)
	private TextView vToday;
	@ViewItem(id = R.id.total)
	private TextView vTotal;
	@ViewItem(id = R.id.used)
	private TextView vUsed;

	// 收缩流量窗口
	private final int COLLAPSE_WINDOW = 1;
	// 当前窗口是否展开
	public boolean isExpanded = false;

	// 保存用户的信息
	public SharedPreferencesUtil spu;

	public TrafficPopWindow(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TrafficPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TrafficPopWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * 初始
	 */
	private void init() {

		spu = SharedPreferencesUtil.getInstance(context);

		// Passing attachToRoot true adds the layout's views directly as children of this
		// RelativeLayout.
		LayoutInflater.from(context).inflate(R.layout.window_traffic,
				this, true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The @ViewItem fields are assigned nowhere else in this class. setData and
		// expandOrCollapseWindow therefore rely on this call having run after the view was
		// attached.
		AnnotationHandler.handleAnnotation(this);
	}

	/**
	 * 展开或折叠显示
	 */
	public void expandOrCollapseWindow() {
		if (isExpanded) {
			// 折叠的
			setOnClickListener(null);
			vCollapsedBg.setVisibility(View.VISIBLE);
			vTotalAndUsedTrafficBar.setVisibility(View.GONE);
		} else {
			// 展开的
			vCollapsedBg.setVisibility(View.GONE);
			vTotalAndUsedTrafficBar.setVisibility(View.VISIBLE);
			// 从展开变折叠又开始计时
			handler.removeMessages(COLLAPSE_WINDOW);
			handler.sendEmptyMessageDelayed(COLLAPSE_WINDOW, 5000);
		}
		isExpanded = !isExpanded;
	}

	/*
	 * 计时5s，变成折叠的显示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COLLAPSE_WINDOW:
				// Forcing isExpanded to true makes the call take the collapse branch, which then
				// flips the flag back to false.
				isExpanded = true;
				expandOrCollapseWindow();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 打开流量信息
	 */
	public void clickHandler() {
		Intent intent = new Intent(context, TrafficPopWindowActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
		// not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 设置数据
	 */
	public void setData(long total, long used, long today) {
		vTotal.setText(Formatter.formatFileSize(context, total));
		vUsed.setText(Formatter.formatFileSize(context, used));
		vToday.setText("今天:" + Formatter.formatFileSize(context, today));

		// The stored daily limit is multiplied by 1024 × 1024 before the comparison. With a limit
		// of 10 the threshold is 10485760, so today = 5000000 stays grey, and any value at or
		// above 10485760 turns red.
		if (spu.getOneDayTraffic() * 1024.0F * 1024.0F > today) {
			vToday.setTextColor(Color.parseColor("#676767"));
		} else {
			vToday.setTextColor(Color.RED);
		}

		int percent = 0;
		if (total > 0) {
			// Dividing by a double avoids integer truncation before scaling: used 250 of total
			// 1000 gives 25. A total of 0 or less leaves the percentage at 0.
			percent = (int) ((used / (double) total) * 100);
		}
		vDataFlowProgress.setProgress(percent);
	}

}

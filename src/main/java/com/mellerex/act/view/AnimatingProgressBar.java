/*
 * Draws a percentage bar from two weighted views and a text label, driven by a progress value
 * between 0 and 100. The layout is inflated only when the view is attached, so setProgress called
 * before that only stores the value, and onAttachedToWindow applies it later. Updates are posted
 * to a Handler as one reusable runnable that carries the latest value.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.act.R;

/**
 * 功能:带滚动动画的进度条
 * </p>
 * 
 */
public class AnimatingProgressBar extends RelativeLayout {
	private final String TAG = getClass().getSimpleName();
	private final int REFRESH_PROGRESS = 1;

	private ProgressBar vProgressLeft;
	private View vProgressRight;
	private TextView vProgressText;
	private int progress = 0;
	private Drawable progressDrawable;

	/**
	 * Created with 0, because field initializers run before a constructor reads the progress
	 * attribute; setProgress later overwrites its value through setup.
	 */
	private RefreshProgressRunnable mRefreshProgressRunnable = new RefreshProgressRunnable(
			progress);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postInvalidate();
		}

	};

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		mRefreshProgressRunnable.setup(progress);
		// 未attach前子视图还不存在，进度在onAttachedToWindow中显示
		if (vProgressLeft != null) {
			// The runnable runs later on the handler's thread, using whatever value setup last
			// gave it.
			handler.post(mRefreshProgressRunnable);
		}
	}

	private class RefreshProgressRunnable implements Runnable {

		private int mProgress;

		RefreshProgressRunnable(int progress) {
			mProgress = progress;
		}

		public void run() {
			doRefreshProgress(mProgress);
			mRefreshProgressRunnable = this;
		}
		
		public void setup(int progress){
			mProgress=progress;
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Splits the row by weight with zero base widths: progress 30 gives the left bar weight 30 and
	 * the right view weight 70, and the text reads 30%. A value outside 0 to 100 gives one side a
	 * negative weight.
	 */
	private void doRefreshProgress(int progress) {
		LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, progress );
		LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100 - progress );
		vProgressLeft.setLayoutParams(leftLayoutParams);
		vProgressRight.setLayoutParams(rightLayoutParams);
		vProgressText.setText(progress + "%");
	}

	public AnimatingProgressBar(Context context) {
		super(context);
	}

	public AnimatingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获得需要用的属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AnimationProgressBar);
		TypedArray publicTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.public_attrs);

		progressDrawable = typedArray
				.getDrawable(R.styleable.AnimationProgressBar_progressDrawable);
		// progress stays 0 when the attribute is absent.
		progress = publicTypedArray.getInt(R.styleable.public_attrs_progress, 0);

		// 回收属性
		typedArray.recycle();
		publicTypedArray.recycle();
	}

	public AnimatingProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// 获得需要用的属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AnimationProgressBar);
		TypedArray publicTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.public_attrs);

		progressDrawable = typedArray
				.getDrawable(R.styleable.AnimationProgressBar_progressDrawable);
		progress = publicTypedArray.getInt(R.styleable.public_attrs_progress, 0);

		// 回收属性
		typedArray.recycle();
		publicTypedArray.recycle();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 再次attach时先去掉上次加载的布局
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_animation_progress_bar, this, true);

		vProgressLeft = (ProgressBar) findViewById(R.id.progress_left);
		vProgressRight = findViewById(R.id.progress_right);
		vProgressText = (TextView) findViewById(R.id.progress_text);

		// Pushes the stored value, taken from the attribute or an earlier setProgress, into the
		// newly found views.
		setProgress(progress);
	}
}

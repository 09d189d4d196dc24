/*
 * Draws a toggle as a rounded track with a white round knob and takes the checked state from
 * CompoundButton, whose click handling calls setChecked. The setChecked override redraws on every
 * change. onDraw paints only the track and knob and never calls super.onDraw, so no text or button
 * drawable appears.
 */
package cn.mellerex.framework.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * 开关按钮：打开时为绿色底、圆钮在右，关闭时为灰色底、圆钮在左。点击切换选中状态。
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		// CompoundButton toggles only on clicks, so every constructor makes the view clickable.
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		// Asks for 52 by 32 dp. resolveSize keeps that size unless the parent's spec is EXACTLY or
		// a smaller AT_MOST.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// At density 1 with no padding, 52 by 32 gives a radius of 16, an inset of 2 and a knob
		// radius of 14. The knob centre is at x 36 when checked and x 16 when not.
		float radius = Math.min(width, height) / 2;
		// 底色
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆钮
		float inset = radius / 8;
		float cx = isChecked() ? rect.right - radius : rect.left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, rect.centerY(), radius - inset, paint);
	}
}

/*
 * Draws a circular download indicator: a thin inner circle, a percentage label in the center, and
 * a progress arc that starts at 12 o'clock and grows clockwise. Colors, widths, text size, max and
 * progress come from XML attributes read in the constructor; public_attrs is shared with
 * DataFlowProgressBar. When progress is negative, the label and arc are replaced by an optional
 * initial image. onMeasure returns a square big enough for the "100%" label or the image plus both
 * ring widths. setProgress posts its redraw, so it may be called from any thread.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mellerex.act.R;

/**
 * 圆形的进度条
 */
public class DownloadProgressBar extends View {

    private final String TAG = getClass().getSimpleName();

    private Paint paint = new Paint();

    private TextPaint textPaint = new TextPaint();

    /**
     * 圆形的当前进度
     */
    private int progress;

    /**
     * 圆形进度的最大进度
     */
    private int max;

    /**
     * 内层环形的颜色
     */
    private int innerRoundColor;

    /**
     * 内层环形的宽度
     */
    private float innerRoundWidth;
    /**
     * 中间环形的颜色
     */
    private int roundProgressColor;
    /**
     * 中间环形的宽度
     */
    private float roundWidth;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;
    /**
     * 中间进度百分比的字符串的字体大小
     */
    private float textSize;

    private int initialImage;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DownloadProgressBar);
        TypedArray publicTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.public_attrs);

        // 取得自定义参数
        initialImage = mTypedArray.getResourceId(R.styleable.DownloadProgressBar_initialImage, 0);

        // These defaults are opaque ARGB colors, used only when the attribute is absent.
        innerRoundColor = mTypedArray.getColor(R.styleable.DownloadProgressBar_innerRoundColor, 0xFF0000FF);
        roundProgressColor = mTypedArray.getColor(R.styleable.DownloadProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.DownloadProgressBar_textColor, 0xFF00FF00);
        // The default text size of 15 is taken as raw pixels, since getDimension returns a default
        // unchanged.
        textSize = mTypedArray.getDimension(R.styleable.DownloadProgressBar_textSize, 15);

        innerRoundWidth = mTypedArray.getDimension(R.styleable.DownloadProgressBar_innerRoundWidth, 2);

        max = publicTypedArray.getInteger(R.styleable.public_attrs_max, 100);
        progress = publicTypedArray.getInt(R.styleable.public_attrs_progress, 0);
        progress = progress > max ? max : progress;
        roundWidth = publicTypedArray.getDimension(R.styleable.public_attrs_roundWidth, 5);

        mTypedArray.recycle();
        publicTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // 画内层圆
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Leaves room for both ring widths inside half the width; for example, width 200 with
        // widths 2 and 5 gives 100 - 2 - 5 = 93.
        int radius = (int) (centre - innerRoundWidth - roundWidth); // 圆环的半径

        paint.setColor(innerRoundColor); // 上色
        paint.setStyle(Paint.Style.STROKE); // 不实心
        paint.setStrokeWidth(innerRoundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 抗锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画圈出来

        // 画中间进度文字
        if (progress >= 0) {

            textPaint.setStrokeWidth(0);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The percentage is truncated, not rounded: progress 2 of max 3 gives 66.6, shown as
            // 66%.
            String progressStr = ((int) (((float) progress / (float) max) * 100))
                    + "%";
            float textWidth = textPaint.measureText(progressStr);
            // Drawing the baseline at centre plus half the text size puts the label roughly in the
            // vertical middle.
            canvas.drawText(progressStr, centre - textWidth / 2,
                    centre + textSize / 2, textPaint);
            // At zero progress, only the label and the inner circle are drawn.
            if (progress > 0) {
                paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
                paint.setColor(roundProgressColor); // 设置进度的颜色
                // The oval reaches half of each ring width past the inner radius, so the arc's
                // stroke sits just outside the inner circle. For example, 93 + 1 + 2.5 = 96.5, and
                // a 5-wide stroke spans 94 to 99 inside the half-width of 100.
                RectF oval = new RectF(centre - radius - innerRoundWidth / 2
                        - roundWidth / 2, centre - radius - innerRoundWidth / 2
                        - roundWidth / 2, centre + radius + innerRoundWidth / 2
                        + roundWidth / 2, centre + radius + innerRoundWidth / 2
                        + roundWidth / 2);
                paint.setStyle(Paint.Style.STROKE);
                // Start angle -90 is 12 o'clock. The sweep uses integer math, multiplying before
                // dividing: progress 1 of max 3 gives 360 / 3 = 120 degrees.
                canvas.drawArc(oval, -90, progress * 360 / max, false, paint); // 根据进度画圆弧
            }
        } else if (initialImage > 0) {
            Bitmap initialImageBitmap = BitmapFactory.decodeResource(
                    getResources(), initialImage);
            int left = (getWidth() - initialImageBitmap.getWidth()) / 2;
            int top = (getHeight() - initialImageBitmap.getHeight()) / 2;
            canvas.drawBitmap(initialImageBitmap, left, top, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasuredSize(widthMeasureSpec, true);
        int height = getMeasuredSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    private int getMeasuredSize(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);

        int padding = 0;
        if (isWidth)
            padding = getPaddingLeft() + getPaddingRight();
        else
            padding = getPaddingTop() + getPaddingBottom();

        // textPaint is given its text size only in onDraw, so a measure pass before the first draw
        // uses the paint's default size.
        int mMaxWidth = (int) textPaint.measureText("100%");
        if (initialImage > 0) {
            // The image's larger side counts, keeping a square that fits it.
            mMaxWidth = Math.max(mMaxWidth, Math.max(getResources()
                    .getDrawable(initialImage).getIntrinsicWidth(),
                    getResources().getDrawable(initialImage)
                            .getIntrinsicHeight()));
        }
        // Adds both ring widths on each side plus 6px, with a floor of 100px. For example, a 40px
        // label gives 40 + 4 + 10 + 6 = 60, so the result is 100.
        mMaxWidth = (int) Math.max(mMaxWidth + innerRoundWidth * 2
                + roundWidth * 2 + 6, 100);
        // Height copies width so the measured view is square.
        int mMaxHeight = mMaxWidth;

        int mMinWidth = mMaxWidth + padding;
        int mMinHeight = mMaxHeight + padding;

        int result;
        if (specMode == MeasureSpec.EXACTLY)
            result = specSize;
        else
            result = isWidth ? mMinWidth : mMinHeight;
        return result;
    }

    /**
     * 获取进度的最大值.需要同步
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Changing max does not touch the stored progress or redraw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Unlike DataFlowProgressBar, negative values are accepted here; they make onDraw show the
        // initial image instead of the label.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }
}

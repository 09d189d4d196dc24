/*
 * Draws a circular data-usage gauge: an optional background image, a ring image centered over it,
 * and a stroked arc in roundBackgroundColor. The arc paints over the unused part of the ring, so
 * the ring image shows through only for the used fraction. The constructor reads drawables, color,
 * ring width, start angle, max and progress from XML attributes. onMeasure sizes the view from the
 * drawables' intrinsic sizes unless it is given an exact size. setProgress may be called from any
 * thread and schedules a redraw.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mellerex.act.R;

/**
 * 主题：流量进度条
 */
public class DataFlowProgressBar extends View {

    private final String TAG = getClass().getSimpleName();

    private Paint paint;

    private TextPaint textPaint;

    /**
     * 圆形的当前进度
     */
    private int progress;

    /**
     * 圆形进度的最大进度
     */
    private int max;

    /**
     * 中间环形的颜色
     */
    private int roundBackgroundColor;

    /**
     * 中间环形的宽度
     */
    private float roundWidth;

    /**
     * 最外面的背景图片
     */
    private int backgroundDrawable;

    /**
     * 进度条的drawable
     */
    private int roundProgressDrawable;

    /**
     * 进度条上的icon的drawable
     */
    private int roundProgressIcon;

    private int startAngle = 0;

    public DataFlowProgressBar(Context context) {
        this(context, null);
    }

    public DataFlowProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataFlowProgressBar(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        paint = new Paint();
        textPaint = new TextPaint();

        // Two attribute sets are read: the widget's own, and public_attrs, which holds max,
        // progress and roundWidth and is also used by DownloadProgressBar.
        TypedArray dataFlowProgressBarTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DataFlowProgressBar);
        TypedArray publicTypedArray = context.obtainStyledAttributes(attrs, R.styleable.public_attrs);

        // 取得自定义参数
        backgroundDrawable = dataFlowProgressBarTypedArray.getResourceId(R.styleable.DataFlowProgressBar_backgroundImage, 0);
        roundBackgroundColor = dataFlowProgressBarTypedArray.getColor(R.styleable.DataFlowProgressBar_roundBackgroundColor, Color.WHITE);
        // The ring drawable defaults to wheel_progress_bar_progress, so onDraw and getMeasuredSize
        // have a ring image to decode even when the attribute is absent.
        roundProgressDrawable = dataFlowProgressBarTypedArray.getResourceId(R.styleable.DataFlowProgressBar_roundProgressDrawable, R.drawable.wheel_progress_bar_progress);
        roundProgressIcon = dataFlowProgressBarTypedArray.getResourceId(R.styleable.DataFlowProgressBar_roundProgressIcon, 0);
        max = publicTypedArray.getInteger(R.styleable.public_attrs_max, 100);
        progress = publicTypedArray.getInt(R.styleable.public_attrs_progress, 0);
        // Clamps the XML progress to max; for example, progress 150 with max 100 becomes 100.
        progress = progress > max ? max : progress;
        // The default 5 is returned as-is, so it means 5 pixels, not 5 dp.
        roundWidth = publicTypedArray.getDimension(R.styleable.public_attrs_roundWidth, 5);
        startAngle = dataFlowProgressBarTypedArray.getInt(R.styleable.DataFlowProgressBar_startAngle, 0);

        dataFlowProgressBarTypedArray.recycle();
        publicTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画背景图片
        if (backgroundDrawable > 0) {
            Bitmap initialImageBitmap = BitmapFactory.decodeResource(
                    getResources(), backgroundDrawable);
            // Centers the bitmap; for example, a view 300 wide and a bitmap 200 wide give left =
            // 50.
            int left = (getWidth() - initialImageBitmap.getWidth()) / 2;
            int top = (getHeight() - initialImageBitmap.getHeight()) / 2;
            canvas.drawBitmap(initialImageBitmap, left, top, paint);
        }

        // 画中间的进度条图片
        Bitmap roundProgressDrawableBitmap = BitmapFactory.decodeResource(
                getResources(), roundProgressDrawable);
        int progressLeft = (getWidth() - roundProgressDrawableBitmap.getWidth()) / 2;
        int progressTop = (getHeight() - roundProgressDrawableBitmap.getHeight()) / 2;

        canvas.drawBitmap(roundProgressDrawableBitmap, progressLeft, progressTop, paint);

        // 画两个色值之间间隔
        // 设置两个色值事实角度的计算公式
        float fill = 360.0f - (progress * (360.0f / max));
        int centreX = getWidth() / 2; // 获取圆心的x坐标
        int centreY = getHeight() / 2; // 获取圆心的y坐标
        // Puts the stroke's centerline half a stroke inside the ring image's edge, so the stroke
        // stays within the bitmap. For example, a 200px bitmap with roundWidth 10 gives 100 - 5 =
        // 95.
        int radius = (int) ((roundProgressDrawableBitmap.getWidth() / 2) - (roundWidth / 2)); // 圆环的半径
        paint.setColor(roundBackgroundColor); // 上色
        paint.setStyle(Paint.Style.STROKE); // 空心画法
        paint.setAntiAlias(true); // 防锯齿
        paint.setStrokeWidth(roundWidth); // 环形的粗细
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX
                + radius, centreY + radius); // 绘制半径
        // The arc starts fill degrees before startAngle and ends exactly at startAngle. Android
        // angles start at 3 o'clock and run clockwise, so the uncovered progress part runs
        // clockwise from startAngle. For example, with startAngle 0 and fill 270, the arc covers
        // from -270 round to 0, leaving 0 to 90 visible.
        canvas.drawArc(oval, startAngle - fill, fill, false, paint); // 绘制进度条背景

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

        int mMaxWidth = 0;
        int mMaxHeight = 0;

        // With a background set, each dimension is the larger of the background's and the ring's
        // intrinsic size; otherwise only the ring's size is used.
        if (backgroundDrawable > 0) {
            mMaxWidth = Math.max(getResources().getDrawable(backgroundDrawable)
                    .getIntrinsicWidth(), getResources().getDrawable(
                    roundProgressDrawable).getIntrinsicWidth());
            mMaxHeight = Math.max(getResources().getDrawable(backgroundDrawable)
                    .getIntrinsicHeight(), getResources().getDrawable(
                    roundProgressDrawable).getIntrinsicHeight());
        } else {
            mMaxWidth = getResources().getDrawable(roundProgressDrawable).getIntrinsicWidth();
            mMaxHeight = getResources().getDrawable(roundProgressDrawable).getIntrinsicHeight();
        }

        // Half of the icon's intrinsic size is added to each dimension; for example, a 40px icon
        // adds 20.
        if (roundProgressIcon > 0) {
            mMaxWidth += getResources().getDrawable(roundProgressIcon)
                    .getIntrinsicWidth() / 2;
            mMaxHeight += getResources().getDrawable(roundProgressIcon)
                    .getIntrinsicHeight() / 2;
        }

        int mMinWidth = mMaxWidth + padding;
        int mMinHeight = mMaxHeight + padding;

        int result;
        // Only EXACTLY uses the parent's size. AT_MOST and UNSPECIFIED both return the content
        // size plus padding, even when that exceeds an AT_MOST limit.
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
        // Changing max does not re-clamp progress or trigger a redraw; the new value is used on
        // the next draw.
        if (max < 0)
            throw new IllegalArgumentException("max not less than 0");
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
        // Negative values throw, and values above max are clamped; for example, 120 with max 100
        // is stored as 100.
        if (progress < 0)
            throw new IllegalArgumentException("progress not less than 0");
        if (progress > max)
            progress = max;
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate queues the redraw on the UI thread, so this can be called from a
            // background thread.
            postInvalidate();
        }
    }

}

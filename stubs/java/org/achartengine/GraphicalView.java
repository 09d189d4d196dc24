/*
 * Stand-in for AChartEngine's GraphicalView (org.achartengine), not the real one: a plain line
 * chart. Each series is drawn as straight lines between its points (Canvas.drawLine), with the
 * fill below the line, the points and their values when its renderer asks for them, and the x
 * text labels under the chart. Dragging pans along x within the pan limits when x pan is enabled.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();
	private final Rect plot = new Rect();
	private float lastTouchX;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Draws no axes, grid lines, y-axis labels, legend or chart title, all of which AChartEngine's
	 * line chart can draw from the renderer's settings.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(renderer.isAntialiasing());
		float labelsTextSize = renderer.getLabelsTextSize();
		int[] margins = renderer.getMargins();
		// 底部留两行文字给x轴标签
		plot.set(margins[1], margins[0], getWidth() - margins[3],
				getHeight() - margins[2] - (int) (labelsTextSize * 2.5f));
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}

		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}

		double[] range = getRange();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];

		// x轴文字标签，按"\n"分行
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextSize(labelsTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() < xMin || label.getKey() > xMax) {
				continue;
			}
			float x = toScreenX(label.getKey(), xMin, xMax);
			String[] lines = label.getValue().split("\n");
			for (int i = 0; i < lines.length; i++) {
				canvas.drawText(lines[i], x, plot.bottom + labelsTextSize * (i + 1.1f), paint);
			}
		}

		canvas.save();
		canvas.clipRect(plot.left - renderer.getPointSize(), 0, plot.right + renderer.getPointSize(), getHeight());
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s), xMin, xMax, yMin, yMax);
		}
		canvas.restore();
	}

	private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r, double xMin, double xMax,
			double yMin, double yMax) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			xs[i] = toScreenX(series.getX(i), xMin, xMax);
			ys[i] = toScreenY(series.getY(i), yMin, yMax);
		}

		// 线下填充
		for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLines()) {
			Path path = new Path();
			path.moveTo(xs[0], plot.bottom);
			for (int i = 0; i < count; i++) {
				path.lineTo(xs[i], ys[i]);
			}
			path.lineTo(xs[count - 1], plot.bottom);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill.getColor());
			canvas.drawPath(path, paint);
		}

		// 折线
		paint.setColor(r.getColor());
		paint.setStrokeWidth(r.getLineWidth());
		for (int i = 1; i < count; i++) {
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
		}

		// 点和数值
		paint.setStrokeWidth(1);
		paint.setTextSize(r.getChartValuesTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			// Only CIRCLE points are drawn; AChartEngine also draws its other point styles, such
			// as SQUARE, TRIANGLE, DIAMOND and X.
			if (r.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(xs[i], ys[i], renderer.getPointSize(), paint);
			}
			if (r.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(formatValue(series.getY(i)), xs[i], ys[i] - r.getChartValuesSpacing(), paint);
			}
		}
	}

	/**
	 * xMin, xMax, yMin, yMax: the renderer's, or the data's where the renderer has none.
	 */
	private double[] getRange() {
		double[] range = new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax() };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				if (Double.isNaN(renderer.getXAxisMin()))
					range[0] = Double.isNaN(range[0]) ? series.getX(i) : Math.min(range[0], series.getX(i));
				if (Double.isNaN(renderer.getXAxisMax()))
					range[1] = Double.isNaN(range[1]) ? series.getX(i) : Math.max(range[1], series.getX(i));
				if (Double.isNaN(renderer.getYAxisMin()))
					range[2] = Double.isNaN(range[2]) ? series.getY(i) : Math.min(range[2], series.getY(i));
				if (Double.isNaN(renderer.getYAxisMax()))
					range[3] = Double.isNaN(range[3]) ? series.getY(i) : Math.max(range[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i])) {
				range[i] = 0;
			}
		}
		// 全为0等情况下避免除以0
		if (range[1] <= range[0]) {
			range[1] = range[0] + 1;
		}
		if (range[3] <= range[2]) {
			range[3] = range[2] + 1;
		}
		return range;
	}

	private float toScreenX(double x, double xMin, double xMax) {
		return (float) (plot.left + (x - xMin) * plot.width() / (xMax - xMin));
	}

	private float toScreenY(double y, double yMin, double yMax) {
		return (float) (plot.bottom - (y - yMin) * plot.height() / (yMax - yMin));
	}

	private String formatValue(double value) {
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	/**
	 * Handles only single-finger panning along x, with no zooming or y panning, both of which
	 * AChartEngine's view also handles when the renderer enables them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!renderer.isPanXEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			if (renderer.isInScroll() && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			double[] range = getRange();
			double dx = (lastTouchX - event.getX()) * (range[1] - range[0]) / Math.max(plot.width(), 1);
			double[] limits = renderer.getPanLimits();
			if (limits != null) {
				// 不超出平移范围；范围比窗口窄时不平移
				dx = Math.max(dx, limits[0] - range[0]);
				dx = Math.min(dx, limits[1] - range[1]);
				if (range[1] - range[0] >= limits[1] - limits[0]) {
					dx = 0;
				}
			}
			if (dx != 0) {
				renderer.setXAxisMin(range[0] + dx);
				renderer.setXAxisMax(range[1] + dx);
				invalidate();
			}
			lastTouchX = event.getX();
			return true;
		}
		return super.onTouchEvent(event);
	}
}

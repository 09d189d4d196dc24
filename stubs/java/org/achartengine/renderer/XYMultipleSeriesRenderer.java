/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer), not the real
 * one: keeps the chart settings GraphicalView draws with (background, margins, axis ranges, x text
 * labels, pan); the other settings are taken and not used.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores only the settings that have getters (series renderers, x text labels, colours, sizes,
 * margins, axis ranges, antialiasing, scroll, pan); setters without a getter, such as
 * setAxesColor, setShowLegend or setZoomEnabled, have empty bodies here, whereas AChartEngine's
 * renderer records each of them.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

	private int xLabelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private float pointSize = 3;
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private boolean antialiasing = true;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.TRANSPARENT;
	private boolean inScroll;
	private boolean panXEnabled = true;
	private double[] panLimits;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	/**
	 * Does nothing here; in AChartEngine it empties the y text labels.
	 */
	public void clearYTextLabels() {
	}

	public void setAxesColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/**
	 * The stand-in has one y scale; the scale index is not used.
	 */
	public void setYLabelsColor(int scale, int color) {
	}

	public void setChartTitleTextSize(float textSize) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setLabelsTextSize(float textSize) {
		this.labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float textSize) {
	}

	/**
	 * @param margins top, left, bottom, right
	 */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setShowAxes(boolean showAxes) {
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setShowGridY(boolean showGrid) {
	}

	public void setGridColor(int color) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public boolean isInScroll() {
		return inScroll;
	}

	public void setXLabels(int xLabels) {
	}

	public void setYLabels(int yLabels) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	/**
	 * enabledY is dropped here; AChartEngine keeps a separate y pan flag.
	 */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	/**
	 * @param panLimits x min, x max, y min, y max
	 */
	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public double[] getPanLimits() {
		return panLimits;
	}
}

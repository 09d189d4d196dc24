/*
 * Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer), not the real one: keeps
 * how one series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds how one series is drawn; each setter stores its value for the matching getter.
 */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private PointStyle pointStyle;
	private boolean fillPoints;
	private boolean displayChartValues;
	private float chartValuesSpacing = 5;
	private float chartValuesTextSize = 10;
	private float lineWidth = 1;
	private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setChartValuesSpacing(float chartValuesSpacing) {
		this.chartValuesSpacing = chartValuesSpacing;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		fillOutsideLines.add(fill);
	}

	public List<FillOutsideLine> getFillOutsideLines() {
		return fillOutsideLines;
	}

	/**
	 * A fill between the series line and the chart edge.
	 */
	public static class FillOutsideLine {

		public enum Type {
			BELOW
		}

		private int color = Color.argb(125, 0, 0, 200);

		/**
		 * The type argument is dropped here; AChartEngine's FillOutsideLine stores it for getType.
		 */
		public FillOutsideLine(Type type) {
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}
}

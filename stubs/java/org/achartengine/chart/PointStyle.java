/*
 * Stand-in for AChartEngine's PointStyle (org.achartengine.chart), not the real one.
 */
package org.achartengine.chart;

/**
 * Only CIRCLE here; AChartEngine's PointStyle has more styles.
 */
public enum PointStyle {
	CIRCLE
}

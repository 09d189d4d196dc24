/*
 * Shows the current month's daily data usage as two scrollable line charts, one for mobile and one
 * for WiFi, plus a list of sub-package data-flow entries. initUI sets the date range to the first
 * and last day of the month and sends two provider requests, with this activity as the callback.
 * onDataResponse routes each reply by its data key: traffic results go to drawLineChart once per
 * network type, and data-flow results fill the adapter and show the sub-package section.
 * drawLineChart builds an achartengine chart from the per-day records and adds it to the matching
 * layout container.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.NoScrollListView;

import com.mellerex.act.R;
import com.mellerex.act.adapter.SubDataFlowListAdapter;
import com.mellerex.act.bean.DataFlowInfo;
import com.mellerex.act.bean.TrafficStatsByDay;
import com.mellerex.act.data.provider.DataFlowDataProvider;
import com.mellerex.act.data.provider.QueryTrafficStatsBetweenDaysDataProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine.Type;

public class TrafficStatsActivity extends BaseActionBarActivity {
	@ViewItem(id = R.id.cell_traffic)
	private RelativeLayout vCellTraffic;
	@ViewItem(id = R.id.wifi_traffic)
	private RelativeLayout vWifiTraffic;

	@ViewItem(id = R.id.sub_package_title)
	private View vSubPackagTitle;
	@ViewItem(id = R.id.sub_package_header)
	private View vSubPackagHeader;
	@ViewItem(id = R.id.sub_package_list)
	private NoScrollListView vSubPackagList;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0.
	 */
	private String[] dayOfWeekArr = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/**
	 * initUI moves these to the first and last day of the month, and they are used only to build
	 * the traffic query range.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();

	// A point as the decimal separator whatever the locale, so Double.valueOf reads the text back.
	private DecimalFormat df = new DecimalFormat("####.000", new DecimalFormatSymbols(Locale.US));

	private QueryTrafficStatsBetweenDaysDataProvider queryTrafficStatsBetweenDaysDataProvider;
	private DataFlowDataProvider dataFlowDataProvider;
	private SubDataFlowListAdapter subDataFlowListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_traffic_statistics);
	}

	@Override
	public void initUI() {
		// Only the day field changes, so for a 30-day month the range runs from day 1 to day 30 of
		// the current month and year.
		startTime.set(Calendar.DAY_OF_MONTH,
				startTime.getActualMinimum(Calendar.DAY_OF_MONTH));
		endTime.set(Calendar.DAY_OF_MONTH,
				endTime.getActualMaximum(Calendar.DAY_OF_MONTH));

		queryTrafficStatsBetweenDaysDataProvider = new QueryTrafficStatsBetweenDaysDataProvider(
				this);
		dataFlowDataProvider = new DataFlowDataProvider(this);
		// Both requests pass this activity as the listener, and their results come back through
		// onDataResponse or onError, keyed by each provider's DATA_KEY constant.
		queryTrafficStatsBetweenDaysDataProvider.queryTrafficStats(
				Utils.SHORT_DATE_FORMATER.format(startTime.getTime()),
				Utils.SHORT_DATE_FORMATER.format(endTime.getTime()), this);
		dataFlowDataProvider.getDataFlowInfo(spu.getMobile(), this);

		subDataFlowListAdapter = new SubDataFlowListAdapter(this);
		vSubPackagList.setAdapter(subDataFlowListAdapter);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		switch (dataKey) {
		case QueryTrafficStatsBetweenDaysDataProvider.DATA_KEY_QUERY_TRAFFIC_STATS_BETWEEN_DAYS:
			switch (result) {
			// A result of 1 is success, and any other value falls to default.
			case 1: // 成功
				Result<List<TrafficStatsByDay>> trafficStatsResult = (Result<List<TrafficStatsByDay>>) data;

				drawLineChart("移动网络消耗流量", R.id.cell_traffic,
						trafficStatsResult.data);
				drawLineChart("WiFi网络消耗流量", R.id.wifi_traffic,
						trafficStatsResult.data);
				break;

			// On failure both charts are still drawn from a null list, so they show zero points
			// from day 1 up to today, and a dialog follows.
			default:
				drawLineChart("移动网络消耗流量", R.id.cell_traffic, null);
				drawLineChart("WiFi网络消耗流量", R.id.wifi_traffic, null);
				showMessageDialog("温馨提示", "暂无流量数据，请稍后再试。", "确定",
						R.color.dialog_confirm, null);
				break;
			}
			break;
		// Only success is handled here, so on any other result the sub-package views keep whatever
		// visibility the layout gives them.
		case DataFlowDataProvider.DATA_KEY_GET_DATA_FLOW_INFO:
			switch (result) {
			case 1: // 成功
				Result<DataFlowInfo> dataFlowResult = (Result<DataFlowInfo>) data;
				subDataFlowListAdapter.setData(dataFlowResult.data.subPackageList);
				subDataFlowListAdapter.notifyDataSetInvalidated();

				vSubPackagTitle.setVisibility(View.VISIBLE);
				vSubPackagHeader.setVisibility(View.VISIBLE);
				vSubPackagList.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		// Only traffic-query errors are reported to the user, and data-flow errors fall through
		// silently.
		switch (dataKey) {
		case QueryTrafficStatsBetweenDaysDataProvider.DATA_KEY_QUERY_TRAFFIC_STATS_BETWEEN_DAYS:
			showToast("暂无流量数据");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.traffic_stats, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The settings item opens TrafficSettingActivity and consumes the event, while other items
		// go to the base class.
		if (item.getItemId() == R.id.setting) {
			Intent intent = new Intent(this, TrafficSettingActivity.class);
			startActivity(intent);

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The view id in type picks both which byte counters are summed and which container gets the
	 * chart. The same list feeds both calls, so each chart reads only its own fields.
	 */
	private void drawLineChart(String title, int type,
			List<TrafficStatsByDay> trafficStatsList) {
		// 数据序列
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// 坐标点集合
		XYSeries series = new XYSeries(title);
		// 线渲染集合
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 移除Y轴可视刻度
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.clearYTextLabels();

		renderer.setChartTitleTextSize(Utils.formatDipToPx(this, 20));
		renderer.setAxisTitleTextSize(Utils.formatDipToPx(this, 15));
		renderer.setLabelsTextSize(Utils.formatDipToPx(this, 15));
		renderer.setLegendTextSize(Utils.formatDipToPx(this, 15));
		renderer.setMargins(new int[] { Utils.formatDipToPx(this, 10),
				Utils.formatDipToPx(this, 10), Utils.formatDipToPx(this, 10),
				Utils.formatDipToPx(this, 10) });
		renderer.setShowAxes(false);
		renderer.setPointSize(8f);
		renderer.setShowGridY(true);
		renderer.setGridColor(Color.RED);

		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowLegend(false);
		// The window shows five points at a time, and horizontal panning is limited further down
		// to the range of points actually added.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(5.5);
		renderer.setYAxisMin(0);
		renderer.setZoomEnabled(true, false);
		renderer.setAntialiasing(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setInScroll(true);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#1E9ED5"));
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		r.setDisplayChartValues(true);
		r.setChartValuesSpacing(Utils.formatDipToPx(this, 6));
		r.setChartValuesTextSize(Utils.formatDipToPx(this, 15));
		r.setLineWidth(3f);

		FillOutsideLine fol = new FillOutsideLine(Type.BELOW);
		fol.setColor(Color.parseColor("#F1F9FC"));
		r.addFillOutsideLine(fol);

		renderer.addSeriesRenderer(r);

		// 隐藏自动刻度，横坐标使用自定义文字标签
		renderer.setXLabels(0);
		renderer.setYLabels(0);

		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setPanEnabled(true, false);

		double yAxisMax = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// Today's day-of-month is read before the calendar is moved to record dates, and it marks
		// the label that reads as today.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// x is the next chart position. While records come in ascending day order, x stays equal
		// to the day-of-month. If a record's day is not above x, no gap is filled and the point
		// lands at x.
		int x = 1;
		if (!Utils.collectionIsNullOrEmpty(trafficStatsList)) {
			for (int i = 0; i < trafficStatsList.size(); i++) {
				TrafficStatsByDay trafficStatsByDay = trafficStatsList.get(i);
				// The date is split on "-" as year, month and day, and the month is reduced by one
				// because Calendar months start at zero.
				String[] dateArr = trafficStatsByDay.date.split("-");
				calendar.set(Integer.valueOf(dateArr[0]),
						Integer.valueOf(dateArr[1]) - 1,
						Integer.valueOf(dateArr[2]));
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				double value = 0;
				switch (type) {
				case R.id.cell_traffic:
					// Bytes become MiB by dividing twice by 1024, so 3145728 bytes gives 3.0.
					value = (trafficStatsByDay.mobileRxBytes + trafficStatsByDay.mobileTxBytes)
							/ 1024d / 1024d;
					break;
				case R.id.wifi_traffic:
					value = (trafficStatsByDay.otherRxBytes + trafficStatsByDay.otherTxBytes)
							/ 1024d / 1024d;
					break;
				}
				// 没有数据的日期补0
				for (int j = x; j < day; j++) {
					calendar.set(Calendar.DAY_OF_MONTH, j);
					series.add(j, Double.valueOf(df.format(0)));
					renderer.addXTextLabel(j,
							getWeekAndDay(calendar, today));

					x++;
				}

				// Restores the record's own day, because the gap loop moved the calendar to
				// earlier days.
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// Formatting and parsing back rounds the value to three decimals, so 1.23456
				// becomes 1.235.
				series.add(x, Double.valueOf(df.format(value)));

				renderer.addXTextLabel(x, getWeekAndDay(calendar, today));

				if (value > yAxisMax) {
					yAxisMax = value;
				}

				x++;
			}
		}
		
		// 补齐到今天为止剩余的日期
		for (int m = x; m <= today; m++) {
			calendar.set(Calendar.DAY_OF_MONTH, m);
			series.add(m, Double.valueOf(df.format(0)));
			renderer.addXTextLabel(m,
					getWeekAndDay(calendar, today));

			x++;
		}

		// This leaves 20% headroom above the peak, so a peak of 10 MiB gives an axis top of 12.
		// With no traffic the top stays 0.
		renderer.setYAxisMax(yAxisMax * 1.2);
		// The right pan limit sits half a step past the last point, so with x = 16 panning stops
		// at 15.5.
		renderer.setPanLimits(new double[] { 0.5, x - 0.5, 0, 0 });
		dataset.addSeries(series);
		GraphicalView graphicalView = ChartFactory.getLineChartView(this,
				dataset, renderer);
		switch (type) {
		case R.id.cell_traffic:
			vCellTraffic.addView(graphicalView);
			break;
		case R.id.wifi_traffic:
			vWifiTraffic.addView(graphicalView);
			break;
		}
	}

	private String getWeekAndDay(Calendar calendar, int today) {
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String week = dayOfWeekArr[dayOfWeek];
		// Only the day-of-month is compared with today. For example, a Monday the 7th with today =
		// 7 gives "星期一", a newline, and "今天".
		String d = calendar.get(Calendar.DAY_OF_MONTH) == today ? "今天" : String
				.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		return new StringBuilder(week).append("\n").append(d).toString();
	}
}

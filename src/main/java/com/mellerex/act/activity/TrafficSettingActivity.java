/*
 * Shows traffic settings stored through spu and writes every change straight back to them. The two
 * switches save their state on each toggle, and the pop-window switch also starts or stops
 * TrafficPopWindowService. The two editable values open a dialog prefilled with the current value
 * and save the number typed in. Traffic amounts are kept as MB floats and turned into bytes for
 * Formatter.formatFileSize.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.view.SwitchButton;

import com.mellerex.act.R;
import com.mellerex.act.service.TrafficPopWindowService;
import com.mellerex.act.view.EditableDialog;

/**
 * 流量设置
 *
 */

public class TrafficSettingActivity extends BaseActionBarActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	@ViewItem(checkChangeable = true, id = R.id.traffic_pop_window)
	private SwitchButton vTrafficPopWindow;
	@ViewItem(checkChangeable = true, id = R.id.traffic_over_alert)
	private SwitchButton vTrafficOverAlert;
	@ViewItem(id = R.id.traffic_package)
	private TextView vTrafficPackage;
	@ViewItem(clickable = true, id = R.id.one_day_traffic)
	private TextView vOneDayTraffic;
	@ViewItem(clickable = true, id = R.id.one_day_traffic_bar)
	private View vOneDayTrafficBar;
	@ViewItem(clickable = true, id = R.id.surplus_traffic_alert)
	private TextView vSurplusTrafficAlert;
	@ViewItem(clickable = true, id = R.id.surplus_traffic_alert_bar)
	private View vSurplusTrafficAlertBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_traffic_setting);
	}

	@Override
	public void initUI() {
		vTrafficPopWindow.setChecked(spu.getIsTrafficPopWindowDisplay());
		vTrafficOverAlert.setChecked(spu.getIsAletTrafficOver());

		// MB times 1024 × 1024 gives bytes, e.g. 1.5 MB becomes 1572864; the long cast drops any
		// fraction of a byte.
		vTrafficPackage
				.setText(Formatter.formatFileSize(
						this,
						(long) (spu.getTotalDataFlow()
								* 1024.0F * 1024.0F)));
		vOneDayTraffic.setText(Formatter.formatFileSize(
				this,
				(long) (spu.getOneDayTraffic() * 1024.0F * 1024.0F)));
		// The alert threshold is stored as a percentage and shown with a "%" sign.
		vSurplusTrafficAlert.setText(spu.getSurplusTrafficAlert() + "%");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.one_day_traffic_bar:
		case R.id.one_day_traffic:
			// The row and its value label open the same dialog, prefilled with the current daily
			// amount and a "MB" unit.
			EditableDialog editableDialog = EditableDialog.newInstance(
					"每日流量提醒", String.valueOf(spu.getOneDayTraffic()), "MB",
					"确定", new EditableDialog.Button1ClickListener() {

						@Override
						public void onClick(EditableDialog dialogFragment,
								String value) {
							// The typed text is stored as a float in MB, then read back for
							// display so the label matches the stored value. Text that is not a
							// number keeps the dialog open with a tip.
							try {
								spu.setOneDayTraffic(Float.valueOf(value));
							} catch (NumberFormatException e) {
								showToast("请输入正确的数字");
								return;
							}
							vOneDayTraffic
									.setText(Formatter
											.formatFileSize(
													TrafficSettingActivity.this,
													(long) (spu.getOneDayTraffic()
															* 1024.0F * 1024.0F)));
							dialogFragment.dismissAllowingStateLoss();
						}
					}, "取消", null);
			editableDialog.show(getSupportFragmentManager(),
					"oneDayDataFlowDialog");
			break;
		case R.id.surplus_traffic_alert_bar:
		case R.id.surplus_traffic_alert:
			// The dialog is prefilled with the current threshold; on confirm the label shows the
			// text as typed, while the parsed float is what gets stored.
			editableDialog = EditableDialog.newInstance("月剩余流量预警",
					String.valueOf(spu.getSurplusTrafficAlert()), "%",
					"确定", new EditableDialog.Button1ClickListener() {

						@Override
						public void onClick(EditableDialog dialogFragment,
								String value) {
							try {
								// Text that is not a number keeps the dialog open with a tip and
								// leaves the stored value unchanged.
								spu.setSurplusTrafficAlert(Float.valueOf(value));
							} catch (NumberFormatException e) {
								showToast("请输入正确的数字");
								return;
							}
							vSurplusTrafficAlert
									.setText(value + "%");
							dialogFragment.dismissAllowingStateLoss();
						}
					}, "取消", null);
			editableDialog.show(getSupportFragmentManager(),
					"oneDayDataFlowDialog");
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.traffic_pop_window:
			// The choice is saved before the service is started or stopped, so the stored flag and
			// the running service follow each toggle together.
			spu.setIsTrafficPopWindowDisplay(isChecked);
			Intent intent = new Intent(this, TrafficPopWindowService.class);
			if (isChecked) {
				startService(intent);
			} else {
				stopService(intent);
			}
			break;
		case R.id.traffic_over_alert:
			spu.setIsAletTrafficOver(isChecked);
			break;
		}
	}
}

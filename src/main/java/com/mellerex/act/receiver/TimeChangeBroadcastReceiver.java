/*
 * Runs on every time broadcast it is registered for. Without a saved mobile number it does
 * nothing. Otherwise it starts TrafficRecordService unless a record was already made in the same
 * clock minute. The minute is compared against the time the service saved, so both sides must keep
 * that preference current.
 */
package com.mellerex.act.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.service.TrafficRecordService;
import com.mellerex.act.utils.SharedPreferencesUtil;

/**
 * 时间变化广播接收者，由BackgroundService动态注册（TIME_TICK每分钟一次）<br>
 * 登录状态下启动TrafficRecordService记录流量，每分钟最多一次
 */
public class TimeChangeBroadcastReceiver extends BroadcastReceiver {

	private final String TAG = "TimeChangeBroadcastReceiver";

	/**
	 * Milliseconds in a minute; dividing by it turns a timestamp into a whole-minute count.
	 */
	private static final long ONE_MINUTE = 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive action:" + intent.getAction());
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
		// 未登录不记录
		if (Utils.isEmpty(spu.getMobile())) {
			return;
		}
		// 按分钟比较：同一分钟内已记录过则跳过（TrafficRecordService启动时保存记录时间），
		// 每月1日零点那一分钟的记录会重置已用流量
		if (System.currentTimeMillis() / ONE_MINUTE != spu.getLastRecordDataFlowTime() / ONE_MINUTE) {
			context.startService(new Intent(context, TrafficRecordService.class));
		}
	}
}

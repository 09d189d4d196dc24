/*
 * Records device traffic as per-interval deltas each time the service is started, and raises a
 * once-per-month alert when data usage is near the plan limit. onStartCommand reads the
 * TrafficStats counters and subtracts the snapshot kept in SharedPreferencesUtil, then stores the
 * new snapshot. It also starts asynchronous provider calls whose results come back to
 * onDataResponse by data key. Saving the record leads to a monthly stats query, which may lead to
 * a notification. The per-app query result fills lastAppTrafficsMap before per-app deltas are
 * computed.
 */
package com.mellerex.act.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.service.MellerexBaseService;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.activity.MainActivity;
import com.mellerex.act.activity.TrafficStatsActivity;
import com.mellerex.act.activity.WelcomeActivity;
import com.mellerex.act.bean.AppTraffic;
import com.mellerex.act.bean.Traffic;
import com.mellerex.act.bean.TrafficStatsByMonth;
import com.mellerex.act.data.provider.AddTrafficDataProvider;
import com.mellerex.act.data.provider.DataFlowDataProvider;
import com.mellerex.act.data.provider.QueryAppTrafficDataProvider;
import com.mellerex.act.data.provider.QueryTrafficStatsByMonthDataProvider;
import com.mellerex.act.utils.SharedPreferencesUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取流量数据并上传服务<br>
 */
public class TrafficRecordService extends MellerexBaseService {
	private final String TAG = getClass().getSimpleName();
	private SharedPreferencesUtil spu;
	/**
	 * Taken anew at each start command. Every record timestamp, month key and midnight check of
	 * that run uses this one instant.
	 */
	private Calendar time = Calendar.getInstance();
	/**
	 * Last stored per-app rows keyed by package name; a later row for the same package replaces an
	 * earlier one.
	 */
	private Map<String, AppTraffic> lastAppTrafficsMap = new HashMap<String, AppTraffic>();
	/**
	 * Month key used both to limit alerts to one per month and as the argument of the monthly
	 * stats query.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM");

	@Override
	public void onCreate() {
		// Set before any start command arrives, because onStartCommand and every callback read
		// preferences through it.
		spu = SharedPreferencesUtil.getInstance(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a stored mobile number nothing is measured or uploaded and the service stops.
		if(Utils.isEmpty(spu.getMobile())){
			stopSelf();
		}else{
			time = Calendar.getInstance();
			spu.setLastRecordDataFlowTime(System.currentTimeMillis());
			// Both calls are asynchronous and answer in onDataResponse, so their results arrive
			// after this method has computed and stored the new snapshot.
			new QueryAppTrafficDataProvider(this).queryAppTraffic(this);
			new DataFlowDataProvider(this).getDataFlowInfo(spu.getMobile(), this);
			
			// If the own package lookup fails, uid stays 0 and the uid counters below are read for
			// uid 0.
			int uid = 0;
			try {
				PackageManager pm = getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(LittleOneApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
				uid = ai.uid;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			long totalRxBytes, totalTxBytes, mobileRxBytes, mobileTxBytes, otherRxBytes, otherTxBytes, littleOneRxBytes, littleOneTxBytes;
			
			// TrafficStats reports a negative value when a counter is unsupported; clamping keeps
			// later subtractions from using it.
			totalRxBytes = returnNotNegative(TrafficStats.getTotalRxBytes());
			totalTxBytes = returnNotNegative(TrafficStats.getTotalTxBytes());
			mobileRxBytes = returnNotNegative(TrafficStats.getMobileRxBytes());
			mobileTxBytes = returnNotNegative(TrafficStats.getMobileTxBytes());
			// Non-mobile traffic is whatever the total counters hold beyond the mobile counters.
			otherRxBytes = totalRxBytes - mobileRxBytes;
			otherTxBytes = totalTxBytes - mobileTxBytes;
			littleOneRxBytes = returnNotNegative(TrafficStats.getUidRxBytes(uid));
			littleOneTxBytes = returnNotNegative(TrafficStats.getUidTxBytes(uid));
			
			Traffic trafficInfo;
			
			// 重启
			if(totalRxBytes<spu.getTotalRxBytes()){
				trafficInfo = new Traffic(time.getTime(), 
						mobileRxBytes, mobileTxBytes, 
						otherRxBytes, otherTxBytes, 
						littleOneRxBytes, littleOneTxBytes,
						totalRxBytes, totalTxBytes);
			}else{
				trafficInfo = new Traffic();
				trafficInfo.time = time.getTime();
				// Delta since the previous run, for example stored 1000 and now 1500 gives 500.
				trafficInfo.mobileRxBytes = mobileRxBytes - spu.getMobileRxBytes();
				trafficInfo.mobileTxBytes = mobileTxBytes - spu.getMobileTxBytes();
				trafficInfo.otherRxBytes = otherRxBytes - spu.getOtherRxBytes();
				trafficInfo.otherTxBytes = otherTxBytes - spu.getOtherTxBytes();
				trafficInfo.littleOneRxBytes = littleOneRxBytes - spu.getLittleOneRxBytes();
				trafficInfo.littleOneTxBytes = littleOneTxBytes - spu.getLittleOneTxBytes();
				trafficInfo.totalRxBytes = totalRxBytes - spu.getTotalRxBytes();
				trafficInfo.totalTxBytes = totalTxBytes - spu.getTotalTxBytes();
			}
			// The baseline is overwritten only after the deltas above have used the old values.
			spu.setMobileRxBytes(mobileRxBytes);
			spu.setMobileTxBytes(mobileTxBytes);
			spu.setOtherRxBytes(otherRxBytes);
			spu.setOtherTxBytes(otherTxBytes);
			spu.setLittleOneRxBytes(littleOneRxBytes);
			spu.setLittleOneTxBytes(littleOneTxBytes);
			spu.setTotalRxBytes(totalRxBytes);
			spu.setTotalTxBytes(totalTxBytes);
			
			Log.d(TAG, "trafficInfo="+trafficInfo);
			
			// 每月第一天零点重置以运营商提供为准的已用流量
			if(time.get(Calendar.DAY_OF_MONTH) == 1 && time.get(Calendar.HOUR_OF_DAY) == 0 && time.get(Calendar.MINUTE) == 0){
				spu.setUsedDataFlow(0);
			}
			
			new AddTrafficDataProvider(this).addTraffic(trafficInfo, this);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		// Read once and used by both alert checks below.
		Date lastAlertTime = new Date(spu.getLastTrafficOverAletTime());
		
		switch (dataKey) {
		case DataFlowDataProvider.DATA_KEY_GET_DATA_FLOW_INFO: {
			// Uses only the stored used amount; the POSITIVE_INFINITY check keeps an infinite
			// ratio from triggering an alert.
			double usedPercent = spu.getUsedDataFlow() / spu.getTotalDataFlow() * 100.0F;
			Log.d(TAG, "usedPercent=" + usedPercent + " SurplusTrafficAlert=" + spu.getSurplusTrafficAlert());
			// 用量告警
			if (spu.getIsAletTrafficOver() && !df.format(lastAlertTime).equals(df.format(time.getTime()))){
				// With a surplus alert of 20, the alert fires once usage goes above 80 percent.
				if (usedPercent != Double.POSITIVE_INFINITY && usedPercent > (100 - spu.getSurplusTrafficAlert())) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					Intent intent = new Intent();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					if(MainActivity.self == null){
						intent.setClass(this, WelcomeActivity.class);
					}else{
						intent.setClass(this, TrafficStatsActivity.class);
					}
					notification.icon = R.drawable.ic_launcher;
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
					notification.setLatestEventInfo(this, getString(R.string.traffic_over_notification_title), getString(R.string.traffic_over_notification_text), contentIntent);
					// A fixed id, so a new alert replaces any earlier one still shown.
					nm.notify(R.string.app_name, notification);
					// Stamping the time is what makes the month check above block further alerts.
					spu.setLastTrafficOverAletTime(System.currentTimeMillis());
				}
			}
			break;
		}
		case AddTrafficDataProvider.DATA_KEY_ADD_TRAFFIC:
			switch (result) {
			case 1:
				Log.d(TAG, "traffic record add success");
				break;
			default:
				Log.d(TAG, "traffic record add failed");
				break;
			}
			// 用量告警
			if (spu.getIsAletTrafficOver() && !df.format(lastAlertTime).equals(df.format(time.getTime()))){
				// The alert decision itself is made in the DATA_KEY_QUERY_TRAFFIC_STATS_BY_MONTH case.
				new QueryTrafficStatsByMonthDataProvider(this).queryTrafficStats(df.format(time.getTime()), this);
			}
			break;
		case QueryTrafficStatsByMonthDataProvider.DATA_KEY_QUERY_TRAFFIC_STATS_BY_MONTH:
			switch (result) {
			case 1: {
				Result<TrafficStatsByMonth> trafficStatsByMonth = (Result<TrafficStatsByMonth>)data;
				// Bytes to megabytes, for example 3145728 bytes becomes 3072 and then 3.
				double usedTraffic = (trafficStatsByMonth.data.mobileRxBytes+trafficStatsByMonth.data.mobileTxBytes)/1024/1024;
				// The larger of the recorded monthly mobile usage and the stored used amount
				// decides the alert.
				usedTraffic = Math.max(usedTraffic, spu.getUsedDataFlow());
				double usedPercent = usedTraffic / spu.getTotalDataFlow() * 100;
				Log.d(TAG, "usedTraffic=" + usedTraffic + " usedPercent=" + usedPercent + " SurplusTrafficAlert=" + spu.getSurplusTrafficAlert());
				// The same threshold as the data flow case; the month check is done before this
				// query is sent.
				if (usedPercent != Double.POSITIVE_INFINITY && usedPercent > (100 - spu.getSurplusTrafficAlert())) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					Intent intent = new Intent();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					if(MainActivity.self == null){
						intent.setClass(this, WelcomeActivity.class);
					}else{
						intent.setClass(this, TrafficStatsActivity.class);
					}
					notification.icon = R.drawable.ic_launcher;
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
					notification.setLatestEventInfo(this, getString(R.string.traffic_over_notification_title), getString(R.string.traffic_over_notification_text), contentIntent);
					nm.notify(R.string.app_name, notification);
					spu.setLastTrafficOverAletTime(System.currentTimeMillis());
				}
				break;
			}
			default:
				break;
			}
			break;
		case QueryAppTrafficDataProvider.DATA_KEY_QUERY_APP_TRAFFIC:
			switch (result) {
			// On failure the map keeps any earlier entries and the per-app calculation still runs.
			case 1:
				// The query hands over the bare list of stored rows.
				List<AppTraffic> lastAppTraffics = (List<AppTraffic>)data;
				for (AppTraffic lastAppTraffic : lastAppTraffics) {
					lastAppTrafficsMap.put(lastAppTraffic.packageName, lastAppTraffic);
				}
				break;
			default:
				break;
			}
			getAppsTrafficList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable error) {
		// Any provider failure ends the service, whatever request it belongs to.
		stopSelf();
	}

	private long returnNotNegative(long num){
		return num < 0 ? 0 : num;
	}
	
	/**
	 * 根据每个应用的uid
	 * 获取他们的流量情况
	 */
	private List<AppTraffic> getAppsTrafficList() {
		// Each entry is the current uid counter minus the stored snapshot for that package, for
		// example 5000 minus 2000 gives 3000. A package without a snapshot keeps its raw counter
		// since boot.
		List<AppTraffic> appTraffics = new ArrayList<AppTraffic>();
		PackageManager pm = getPackageManager();
		List<PackageInfo> pinfos = pm.getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : pinfos) {
			String[] premissions = info.requestedPermissions;
			// 包含INTERNET权限,说明可能会使用流量
			if (premissions != null && premissions.length > 0) {
				for (String premission : premissions) {
					if (Manifest.permission.INTERNET.equals(premission)) {
						final int uId = info.applicationInfo.uid;
						// 获取应用上次启动后的下载量(接收量)
						final long rxBytes = TrafficStats.getUidRxBytes(uId);
						// 获取应用上次启动后的上传量(发送量)
						final long txBytes = TrafficStats.getUidTxBytes(uId);
						// UID对应的应用有可能上次开机后就没有使用流量，这些暂时不关注
						// 这里若rxBytes或txBytes为负,表示该uid没有发生流量,过滤掉
						if (rxBytes >= 0 && txBytes >= 0) {
							AppTraffic newAppTraffic = new AppTraffic(info.packageName, time.getTime(), rxBytes, txBytes);
							AppTraffic lastAppTraffic = lastAppTrafficsMap.get(info.packageName);
							if (lastAppTraffic != null) {
								newAppTraffic.rxBytes -= lastAppTraffic.rxBytes;
								newAppTraffic.txBytes -= lastAppTraffic.txBytes;
							}
							appTraffics.add(newAppTraffic);
						}
					}
				}
			}
		}
		return appTraffics;
	}
}

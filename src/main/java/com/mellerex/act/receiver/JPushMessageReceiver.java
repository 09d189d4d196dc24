/*
 * Handles broadcasts from the JPush SDK by branching on the intent action. For a received
 * notification, the JSON extra is parsed and the message is stored through MyMessageDao as unread.
 * For an opened notification, an activity intent is chosen from the extra's type and openType;
 * after launch, messages that are not red packets are marked read by the same notification id.
 * Custom messages of type 3 bump a per-value counter in
 * LittleOneApplication.trafficRedPackageNewMap and send an ordered refresh broadcast. The DAO
 * field is rebuilt at the start of each onReceive, so every branch uses one bound to the current
 * context.
 */
package com.mellerex.act.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.mellerex.framework.android.utils.TimeUtil;
import cn.mellerex.framework.android.utils.Utils;
import cn.jpush.android.api.JPushInterface;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.activity.AppDetailActivity;
import com.mellerex.act.activity.RedMessageDetail;
import com.mellerex.act.activity.SysMessageDetailActivity;
import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.db.MyMessageDao;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述 接收极光推送消息
 */
public class JPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	/**
	 * Assigned anew on each onReceive before any branch reads it, so it carries nothing from one
	 * broadcast to the next.
	 */
	private MyMessageDao messageDao;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs for every action, before the action is checked, and reads each extra
		// with the getter for its known type.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		messageDao = new MyMessageDao(context);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is only logged here; this receiver stores nothing for it.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE) + "===msgid=");
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// The notification id becomes the stored msgId, which lets the opened branch find and
			// mark the same row later.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知--extra==" + extra);
			// 入库
			JSONObject json;
			try {
				// A malformed extra throws JSONException, which is caught below, and then nothing
				// is stored for this notification.
				json = new JSONObject(extra);
				MyMessageInfo info = new MyMessageInfo();
				info.msgId = notifactionId;
				info.title = title;
				info.alert = content;
				info.exter = extra;
				info.state = 0;// 未读
				// optLong and optInt fall back to 0 when a key is absent, e.g. an extra of
				// {"type":1} stores sendTime 0 and type 1.
				info.sendTime = json.optLong("dateLong", 0);
				info.content = content;
				info.type = json.optInt("type", 0);
				messageDao.addMessage(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Reads the same fields as the received branch, so notifactionId matches the id stored
			// when the notification arrived.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			try {
				Intent notificationIntent = null;
				// 处理点击通知
				JSONObject extra = new JSONObject(extraStr);
				// openType is read as a number or numeric text, as the messages list reads it. A
				// missing or non-numeric value gives 0, so red packet messages, which carry none,
				// open too.
				int openType = extra.optInt("openType");
				int type = extra.optInt("type");
				String toUrl = extra.optString("toUrl").trim();
				// Type 2 is a red packet and always opens RedMessageDetail, whatever openType
				// holds.
				if (type == 2) {
					// redValue is fetched as text and then parsed, so {"redValue":50} and
					// {"redValue":"50"} both give 50, because optString turns the number into
					// "50".
					int redValue = Integer.parseInt(extra.optString("redValue"));
					String fromNum = extra.optString("phoneNum");
					notificationIntent = new Intent(context, RedMessageDetail.class);
					notificationIntent.putExtra(Consts.ParamKey.RED_VALUE, redValue);
					notificationIntent.putExtra("hasShake", false);
					// Widened to long, so the receiving activity must read msgId as a long extra.
					notificationIntent.putExtra("msgId", (long) notifactionId);
					notificationIntent.putExtra("sendPhone", fromNum);
				} else {
					if (openType == 0) {// 0 表示 点击通知
						// 跳转到消息详情页面
						notificationIntent = new Intent(context, SysMessageDetailActivity.class);
						notificationIntent.putExtra("title", title);
						notificationIntent.putExtra(Consts.ParamKey.CONTENT, content);
						notificationIntent.putExtra("sendTime", extra.optLong("dateLong"));
					} else if (openType == 1) {// 1 表示 跳转到应用详情
						notificationIntent = new Intent(context, AppDetailActivity.class);
						// For openType 1, toUrl carries the app id as text; the trim above makes "
						// 42 " parse as 42.
						notificationIntent.putExtra(Consts.ParamKey.APP_ID, Integer.valueOf(toUrl));
					} else if (openType == 2) {// 2 表示 跳转到 h5 页面
						notificationIntent = new Intent(context, WebViewHolderAcitvity.class);
						notificationIntent.putExtra(Consts.ParamKey.URL, toUrl);
					} else if (openType == 3) {// 3 表示 跳转到本地 activity
						// The action is the application package plus ".activity." plus toUrl, e.g.
						// toUrl "Foo" gives <package>.activity.Foo; setPackage keeps resolution
						// inside this app.
						notificationIntent = new Intent(LittleOneApplication.getInstance().getPackageName() + ".activity." + toUrl);
						notificationIntent.setPackage(context.getPackageName());
						String fragment = extra.optString("secondUrl");
						// optString returns an empty string when secondUrl is absent, and in that
						// case no FRAGMENT extra is added.
						if (!Utils.isEmpty(fragment)) {
							notificationIntent.putExtra(Consts.ParamKey.FRAGMENT, fragment);
						}
					}
				}
				try {
					// 跳转
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// If starting the activity throws, the catch below logs it and the read-state
					// update is skipped, so the message stays unread.
					context.startActivity(notificationIntent);
					// 非红包消息时, 才需要更改消息为已读
					if (type != 2) {
						// 修改为已读
						messageDao.updateMessageState(notifactionId);
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Read from the intent rather than the bundle; an absent extra reads as false.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is read as int and the connection flag as boolean; every other key
		// goes through getString, so a non-string value under another key prints as null.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 接收自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {
		@SuppressWarnings("unused")
		int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		@SuppressWarnings("unused")
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		@SuppressWarnings("unused")
		String content = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// An empty extra skips parsing. The empty catch below swallows any exception,
			// including malformed JSON.
			if (!Utils.isEmpty(extra)) {
				JSONObject extraJsonObj = new JSONObject(extra);
				int type = extraJsonObj.optInt("type");
				// redValue keys the counter map; an absent value gives 0.
				int redValue = extraJsonObj.optInt("redValue");

				switch (type) {
				// 增加 流量红包消息提示
				case 3:
					// Counts new red packets per value: the first packet of value 50 stores 1, and
					// the next packet of value 50 reads 1, increments it and stores 2.
					int count = 1;
					if (LittleOneApplication.trafficRedPackageNewMap.containsKey(redValue)) {
						count = LittleOneApplication.trafficRedPackageNewMap.get(redValue);
						count++;
					}
					LittleOneApplication.trafficRedPackageNewMap.put(redValue, count);
					Intent intent = new Intent(Consts.Action.REFRESH_RED_PACKAGE_NEW_TIPS);
					// With a null permission, any registered receiver of
					// REFRESH_RED_PACKAGE_NEW_TIPS gets it, one at a time in priority order.
					context.sendOrderedBroadcast(intent, null);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 通知管理类
	 */
	@SuppressWarnings("unused")
	private void wakeNotificatioManager(Context context, Bundle bundle, Intent intent) {
		// Builds a notification whose view comes from getRemoteView and whose tap launches the
		// given intent. It then posts it under a fixed id.
		NotificationManager messageNotificatioManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification messageNotification = new Notification(R.drawable.ic_launcher,
				bundle.getString(JPushInterface.EXTRA_TITLE), System.currentTimeMillis());
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;// 在通知栏上点击此通知后自动清除此通知

		// 设置通知 点击之后的行为
		PendingIntent messagePendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses one PendingIntent
		// and only has its extras refreshed.
		messageNotification.contentIntent = messagePendingIntent;
		messageNotification.defaults = Notification.DEFAULT_SOUND;// 调用系统的声音

		// 为该通知设置一个id，通过id可以管理该通知
		int notifyId = 1;
		messageNotification.contentView = getRemoteView(context, bundle);
		// The id is always 1, so each call replaces the previous notification rather than adding
		// another.
		messageNotificatioManager.notify(notifyId, messageNotification);
	}

	/**
	 * 加载通知视图
	 */
	private RemoteViews getRemoteView(Context context, Bundle bundle) {
		// Fills the custom layout with the launcher icon, title, message and the current clock
		// time, formatted HH:mm:ss, e.g. 14:05:09.
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.customer_notitfication_layout_one);

		rv.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		rv.setTextViewText(R.id.title, bundle.getString(JPushInterface.EXTRA_TITLE));
		rv.setTextViewText(R.id.text, bundle.getString(JPushInterface.EXTRA_MESSAGE));
		rv.setTextViewText(R.id.time, TimeUtil.formatDate(new Date(), "HH:mm:ss"));
		return rv;
	}

}

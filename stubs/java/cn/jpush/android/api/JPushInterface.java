/*
 * Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api), not the real one:
 * only init and the intent actions and extra keys the app's receiver reads. A push reaches the app
 * as a broadcast with one of these actions to the receiver the manifest declares for it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	/** String */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** String: 自定义消息的标题 */
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	/** String: 自定义消息的内容 */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** String: 附加字段，JSON */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** int */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** String: 通知的标题 */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	/** String: 通知的内容 */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** boolean */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/**
	 * The stand-in connects to no push service; pushes arrive only as broadcasts sent on this
	 * device.
	 */
	public static void init(Context context) {
	}
}

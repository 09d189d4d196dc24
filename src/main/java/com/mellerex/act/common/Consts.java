/*
 * Gathers app-wide constants on top of the framework's Consts class: storage folder names, a crash
 * folder path, parameter keys prefixed UMENG_PARAM, a share link, a page size and social app keys.
 * Nested classes hold broadcast action names, keys for values passed between components and a
 * handler message code. Because this class extends the framework one, callers reach both sets of
 * constants through a single name. The static final String and int literals are compile-time
 * constants that Java inlines into calling classes, so changing one needs those callers rebuilt.
 */
package com.mellerex.act.common;

import com.mellerex.act.LittleOneApplication;

public class Consts extends cn.mellerex.framework.android.common.Consts {
	public static final String APKS_FOLDER = "apks";
	public static final String IMAGES_FOLDER = "imagesCache";
	/**
	 * Computed once when Consts is first loaded, so getAppDataFolderPath must already return the
	 * right folder by then; the trailing slash lets a file name be appended directly.
	 */
	public static final String CRASH_PATH = LittleOneApplication.getAppDataFolderPath() + "/crash/";
	
	public static final String UMENG_PARAM_SHAKE_SHARE_CONTENT = "shake_share_content";
	public static final String UMENG_PARAM_APP_SHARE_CONTENT = "app_share_content";
	
	/**
	 * The contentId query value is part of this fixed string, so sharing different content means
	 * changing the constant itself.
	 */
	public static final String SHARE_TARGET_URL = "http://203.0.113.10/MasterSP-Wap/android/wxAppDetail.do?contentId=320";
	
	/**
	 * Items per paged query; with 20, the third page would cover items 41 to 60.
	 */
	public static final int QUERY_PAGE_SIZE = 20;
	
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_KEY";
	public static final String YIXIN_APP_KEY = "YOUR_YIXIN_APP_KEY";
	
	/**
	 * Broadcast action strings; most carry the com.mellerex.act.action prefix, but the three
	 * DOWNLOAD_ values are bare words, so senders and receivers must match them exactly as
	 * written.
	 */
	public static class Action {
		public static final String REFRESH_MEDAL_INFO = "com.mellerex.act.action.refreshMedalInfo";
		public static final String RELOAD_MEDAL_INFO = "com.mellerex.act.action.reloadMedalInfo";
		public static final String MY_MESSAGE_REFRESH = "com.mellerex.act.action.myMessageRefresh";
		public static final String ACTION_GET_MULTIPLE_PHONES = "com.mellerex.act.action.GET_MULTIPLE_PHONES";
		public static final String LOGIN = "com.mellerex.act.action.login";
		public static final String LOGOUT = "com.mellerex.act.action.logout";
		public static final String REFRESH_RED_PACKAGE_NEW_TIPS = "com.mellerex.act.action.refreshRedPackageNewTips";
		
		public static final String REFRESH_DATA_FLOW = "com.mellerex.act.action.refreshDataFlow";
		public static final String RELOAD_DATA_FLOW = "com.mellerex.act.action.reloadDataFlow";
		
		public static final String REFRESH_FEIBI = "com.mellerex.act.action.refreshFeibi";
		public static final String REFRESH_WIFI_LEFTTIME = "com.mellerex.act.action.refreshWifiLeftTime";
		public static final String RELOAD_FEIBI = "com.mellerex.act.action.reloadFeibi";
		
		public static final String DOWNLOAD_PROGRESS = "downloadProgress";
		public static final String DOWNLOAD_SUCCESS = "downloadSuccess";
		public static final String DOWNLOAD_FAILED = "downloadFailed";
	}
	
	/**
	 * Keys for values passed between components; sender and receiver must use the same constant,
	 * because reading an extra under a different key simply finds nothing.
	 */
	public static class ParamKey {
		public static final String CONTENT = "content";
		public static final String FRAGMENT = "fragment";
		public static final String IS_ADD_TO_BACK_STACK = "isAddToBackStack";
		public static final String VALUE = "value";
		public static final String URL = "url";
		public static final String EXCEPTION = "exception";
		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String RED_VALUE = "redValue";
		public static final String TAB = "tab";
		public static final String FEIBI = "feibi";
		public static final String APP_ID = "appId";
		public static final String PROGRESS = "progress";
		public static final String ID = "id";
		public static final String PACKAGE_NAME = "packageName";
		public static final String FLAG = "flag";
		
		public static final String APP_LIST = "appList";
		public static final String DOWNLOAD_TASK = "downloadTask";
		public static final String EXTRA_PHONES = "extraPhones";
		public static final String IMAGE_URL = "imageUrl";
		public static final String CHECK_CODE = "checkCode";
		public static final String MEDAL_INFO_LIST = "medalInfoList";
		
		public static final String USER_INFO = "userInfo";
		public static final String GIFT_COUNT = "giftCount";
		
		public static final String UNIT = "unit";
		
		/**
		 * These three values differ from their constant names (shareType, smsContent, contentId),
		 * so search by the string value when tracing them.
		 */
		public static final String SMS_SHARE_TYPE = "shareType";
		public static final String SMS_SHARE_CONTENT = "smsContent";
		public static final String SMS_SHARE_CONTENT_ID = "contentId";
		
		public static final String SELECTED_ITEM = "selectedItem";
		public static final String TRAFFIC_RED_PACKAGE_TYPE = "trafficRedPackageType";
	}
	
	/**
	 * A new handler message code added here must not reuse 1000 within the same handler, or the
	 * two messages could not be told apart.
	 */
	public static class HandlerKey {
		public static final int CHECK_CODE = 1000;
	}
}

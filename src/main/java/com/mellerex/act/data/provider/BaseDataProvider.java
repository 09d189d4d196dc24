/*
 * Base for the data providers. On construction it picks the service URL for the app's environment
 * and stores it in shared preferences. It also offers two helpers that the subclasses' requests
 * use: a fresh signed parameter map for the POST body, and a query suffix carrying mobile and
 * imei.
 */
package com.mellerex.act.data.provider;

import android.content.Context;

import cn.mellerex.framework.android.data.provider.MellerexDataProvider;
import cn.mellerex.framework.android.utils.MD5;
import cn.mellerex.framework.android.utils.PhoneUtils;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据服务类基类
 * 
 */
public abstract class BaseDataProvider<P, S, R> extends MellerexDataProvider<P, S, R> {

	protected Context context;
	/**
	 * Lifetime unit for cache entries, 3600; AppsDataProvider keeps app details for a quarter of
	 * it.
	 */
	protected int TIME_ONE_HOUR = 60 * 60;
	protected SharedPreferencesUtil spu;
	protected String serviceUrl;

	public BaseDataProvider(Context context) {
		super(context);
		this.context = context;
		spu = SharedPreferencesUtil.getInstance(context);
		initEnvironment();
	}

	private void initEnvironment() {
		int environment = LittleOneApplication.getInstance().getEnvironment();
		Map<Object, Object> configMap = LittleOneApplication.getInstance().getConfigMap();
		// Environment 1 selects SERVICE_URL_TEST, while 0 and every other value select
		// SERVICE_URL_PRODUCE. If the chosen key is absent, serviceUrl stays null and null is
		// written to preferences.
		switch (environment) {
		case 0:
			if (configMap.containsKey("SERVICE_URL_PRODUCE")) {
				serviceUrl = (String) configMap.get("SERVICE_URL_PRODUCE");
			}
			break;
		case 1:
			if (configMap.containsKey("SERVICE_URL_TEST")) {
				serviceUrl = (String) configMap.get("SERVICE_URL_TEST");
			}
			break;
		default:
			if (configMap.containsKey("SERVICE_URL_PRODUCE")) {
				serviceUrl = (String) configMap.get("SERVICE_URL_PRODUCE");
			}
			break;
		}
		spu.setServerUrl(serviceUrl);
	}

	/**
	 * 获取公共的参数集合
	 * 
	 * @return
	 */
	protected Map<String, String> getParamsMap() {
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		paramsMap.put("timeCode", timeStamp);
		// accessToken is MD5.crypt of the online-config value interface_key joined with the same
		// timestamp sent as timeCode, so both come from this one call. A new map is built on each
		// call, so callers can add their own fields freely.
		paramsMap.put("accessToken", MD5.crypt(OnlineConfigAgent.getInstance().getConfigParams(context, "interface_key") + timeStamp));
		return paramsMap;
	}

	/**
	 * 在服务地址后面添加统一的参数mobile和imei
	 * 
	 * @param url
	 * @return
	 */
	protected String addMobile(String url) {
		// Joins with & if a query already exists, otherwise with ?: "a.do" becomes
		// "a.do?mobile=M&imei=E", and "a.do?x=1" becomes "a.do?x=1&mobile=M&imei=E".
		url += (url.contains("?") ? "&" : "?") + "mobile=" + spu.getMobile() + "&imei=" + PhoneUtils.getEsn(context);
		return url;
	}

	/**
	 * Same suffix, appended in place to the given buffer, which is also returned; the
	 * StringBuilder overload below does the same.
	 */
	protected StringBuffer addMobile(StringBuffer url) {
		url.append(url.indexOf("?") > -1 ? "&" : "?").append("mobile=").append(spu.getMobile()).append("&imei=")
				.append(PhoneUtils.getEsn(context));
		return url;
	}

	protected StringBuilder addMobile(StringBuilder url) {
		url.append(url.indexOf("?") > -1 ? "&" : "?").append("mobile=").append(spu.getMobile()).append("&imei=")
				.append(PhoneUtils.getEsn(context));
		return url;
	}
}

/*
 * Keeps the app's user, traffic, ad and wifi settings as typed key/value pairs. Each accessor pair
 * passes one SpuConsts key to the inherited typed getter or setter, and each read supplies a fixed
 * fallback value. Every caller shares the one instance from getInstance, so all of them read and
 * write the same store. Most fallbacks are constants. getOneDayTraffic derives its fallback from
 * the stored total data flow, getIsShowCallingAd derives its fallback from an online configuration
 * parameter, and the app run time keys are built per package name.
 */
package com.mellerex.act.utils;

import android.content.Context;

import cn.mellerex.framework.android.utils.MellerexSharedPreferencesUtil;

import com.mellerex.act.common.SpuConsts;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class SharedPreferencesUtil extends MellerexSharedPreferencesUtil {
    /**
     * Shared instance, built by the first getInstance call and reused on every later call.
     */
    private static SharedPreferencesUtil self = null;
    /**
     * Context kept from construction; only getIsShowCallingAd uses it, to query the online
     * configuration.
     */
    private Context                      context;

    private SharedPreferencesUtil(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Creates the instance only when none exists, so the Context passed on later calls is ignored
     * and the first caller's Context is the one kept.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (self == null) {
            self = new SharedPreferencesUtil(context);
        }
        return self;
    }

    /**
     * 设置更新时的上一个版本
     */
    public void setLastVersion(int lastVersion) {
        setInt(SpuConsts.LAST_VERSION, lastVersion);
    }

    /**
     * 获取更新时的上一个版本，如果没有，则是0，表示第一次安装
     */
    public int getLastVersion() {
        return getInt(SpuConsts.LAST_VERSION, 0);
    }

    /** 手机号码 */
    public void setMobile(String mobile) {
        setString(SpuConsts.MOBILE, mobile);
    }

    public String getMobile() {
        // Falls back to null, not an empty string, so callers get null until setMobile has stored
        // a number; AdsBar appends this value to the ad URLs it opens.
        return getString(SpuConsts.MOBILE, null);
    }

    /** 用戶的积分数量 */
    public int getIntegral() {
        // Counts fall back to 0 until a value is stored.
        return getInt(SpuConsts.INTEGRAL, 0);
    }

    public void setIntegral(int integral) {
        setInt(SpuConsts.INTEGRAL, integral);
    }

    /** 获取礼物数量 */
    public int getGiftCount() {
        return getInt(SpuConsts.GIFT_COUNT, 0);
    }

    public void setGiftCount(int giftCount) {
        setInt(SpuConsts.GIFT_COUNT, giftCount);
    }

    /** 设置流量总量 */
    public void setTotalDataFlow(float totalDataFlow) {
        setFloat(SpuConsts.TOTAL_DATA_FLOW, totalDataFlow);
    }

    public float getTotalDataFlow() {
        // Total and used flow are floats with a 0.0f fallback; getOneDayTraffic reads the total to
        // derive its own fallback.
        return getFloat(SpuConsts.TOTAL_DATA_FLOW, 0.0f);
    }

    /** 设置已用流量 */
    public void setUsedDataFlow(float usedDataFlow) {
        setFloat(SpuConsts.USED_DATA_FLOW, usedDataFlow);
    }

    public float getUsedDataFlow() {
        return getFloat(SpuConsts.USED_DATA_FLOW, 0.0f);
    }

    /** 设置一天平均流量 */
    public void setOneDayTraffic(float oneDayTraffic) {
        setFloat(SpuConsts.ONE_DAY_TRAFFIC, oneDayTraffic);
    }

    public float getOneDayTraffic() {
        // With no stored daily value, the fallback splits the total over 30 days: a total of 300
        // gives 10. The total is read on every call, even when a daily value exists, because Java
        // evaluates the argument before getFloat runs.
        return getFloat(SpuConsts.ONE_DAY_TRAFFIC, getTotalDataFlow() / 30f);
    }

    /** 剩余流量提醒 */
    public void setSurplusTrafficAlert(float percent) {
        setFloat(SpuConsts.SURPLUS_TRAFFIC_ALERT, percent);
    }

    public float getSurplusTrafficAlert() {
        // The fallback threshold is 10.0f, so the alert has a value before the user sets one;
        // setSurplusTrafficAlert stores any float it is given without a range check.
        return getFloat(SpuConsts.SURPLUS_TRAFFIC_ALERT, 10.0f);
    }

    /** 手机总接受的字节数(反映的是孩子的流量使用情况) */
    public long getMobileRxBytes() {
        // Byte counters are stored as longs and start from 0. The mobile, other-user, little-one
        // and total pairs each keep separate receive and transmit keys.
        return getLong(SpuConsts.MOBILE_RX_BYTES, 0);
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        setLong(SpuConsts.MOBILE_RX_BYTES, mobileRxBytes);
    }

    /** 手机总发出的字节数(反映的是孩子的流量使用情况) */
    public long getMobileTxBytes() {
        return getLong(SpuConsts.MOBILE_TX_BYTES, 0);
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        setLong(SpuConsts.MOBILE_TX_BYTES, mobileTxBytes);
    }

    /** 其他用户接受的字节数(反映的是其他用户的流量使用情况) */
    public long getOtherRxBytes() {
        return getLong(SpuConsts.OTHER_RX_BYTES, 0);
    }

    public void setOtherRxBytes(long otherRxBytes) {
        setLong(SpuConsts.OTHER_RX_BYTES, otherRxBytes);
    }

    /** 其他用户发出的字节数(反映的是其他用户的流量使用情况) */
    public long getOtherTxBytes() {
        return getLong(SpuConsts.OTHER_TX_BYTES, 0);
    }

    public void setOtherTxBytes(long otherTxBytes) {
        setLong(SpuConsts.OTHER_TX_BYTES, otherTxBytes);
    }

    /** 萝卜手机接受的字节数(反映的是孩子的流量使用情况) */
    public long getLittleOneRxBytes() {
        return getLong(SpuConsts.LITTLE_ONE_RX_BYTES, 0);
    }

    public void setLittleOneRxBytes(long littleOneRxBytes) {
        setLong(SpuConsts.LITTLE_ONE_RX_BYTES, littleOneRxBytes);
    }

    /** 萝卜手机发出的字节数(反映的是孩子的流量使用情况) */
    public long getLittleOneTxBytes() {
        return getLong(SpuConsts.LITTLE_ONE_TX_BYTES, 0);
    }

    public void setLittleOneTxBytes(long littleOneTxBytes) {
        setLong(SpuConsts.LITTLE_ONE_TX_BYTES, littleOneTxBytes);
    }

    /** 接收的字节数 */
    public long getTotalRxBytes() {
        return getLong(SpuConsts.TOTAL_RX_BYTES, 0);
    }

    public void setTotalRxBytes(long totalRxBytes) {
        setLong(SpuConsts.TOTAL_RX_BYTES, totalRxBytes);
    }

    /** 发送的字节数 */
    public long getTotalTxBytes() {
        return getLong(SpuConsts.TOTAL_TX_BYTES, 0);
    }

    public void setTotalTxBytes(long totalTxBytes) {
        setLong(SpuConsts.TOTAL_TX_BYTES, totalTxBytes);
    }

    /** 应用的运行时间 */
    public void setAppRunTime(String packageName, String runTime) {
        // The key is the APP_RUN_TIME constant, an underscore and the package name, so each
        // package keeps its own entry; for package com.example.app the key ends in
        // _com.example.app.
        setString(SpuConsts.APP_RUN_TIME + "_" + packageName, runTime);
    }

    public String getAppRunTime(String packageName) {
        // Builds the same per-package key as setAppRunTime, so the two must stay in step; the
        // fallback is an empty string rather than null.
        return getString(SpuConsts.APP_RUN_TIME + "_" + packageName, "");
    }

    /** 是否显示流量提醒管理的按钮 */
    public boolean getIsTrafficPopWindowDisplay() {
        // Falls back to true, so the traffic button is shown until the flag is explicitly set to
        // false.
        return getBoolean(SpuConsts.IS_TRAFFIC_POP_WINDOW_DISPLAY, true);
    }

    public void setIsTrafficPopWindowDisplay(boolean isDisplay) {
        setBoolean(SpuConsts.IS_TRAFFIC_POP_WINDOW_DISPLAY, isDisplay);
    }

    /** 流量提醒管理的按钮X坐标 */
    public float getTrafficPopWindowX() {
        // Saved window position; both coordinates fall back to 0f when nothing was saved.
        return getFloat(SpuConsts.TRAFFIC_POP_WINDOW_X, 0f);
    }

    public void setTrafficPopWindowX(float x) {
        setFloat(SpuConsts.TRAFFIC_POP_WINDOW_X, x);
    }

    /** 流量提醒管理的按钮Y坐标 */
    public float getTrafficPopWindowY() {
        return getFloat(SpuConsts.TRAFFIC_POP_WINDOW_Y, 0f);
    }

    public void setTrafficPopWindowY(float y) {
        setFloat(SpuConsts.TRAFFIC_POP_WINDOW_Y, y);
    }

    /** 是否提醒超过月流量用量 */
    public boolean getIsAletTrafficOver() {
        // Falls back to true, so over-limit alerts stay on unless they are turned off.
        return getBoolean(SpuConsts.IS_ALERT_TRAFFIC_OVER, true);
    }

    public void setIsAletTrafficOver(boolean isAlert) {
        setBoolean(SpuConsts.IS_ALERT_TRAFFIC_OVER, isAlert);
    }

    /** 最后一次流量超过提醒的时间 */
    public long getLastTrafficOverAletTime() {
        // Holds a long time value; 0 is returned when no alert time was saved.
        return getLong(SpuConsts.LAST_TRAFFIC_OVER_ALERT_TIME, 0);
    }

    public void setLastTrafficOverAletTime(long time) {
        setLong(SpuConsts.LAST_TRAFFIC_OVER_ALERT_TIME, time);
    }

    /** 是否显示鹿验广告 */
    public boolean getIsShowCallingAd() {
        // A stored flag wins when present. Otherwise the fallback is true only when the online
        // parameter calling_ad_switch equals exactly the string true, and any other value,
        // including null, gives false. The online lookup runs on every call, because the argument
        // is evaluated before getBoolean.
        return getBoolean(SpuConsts.IS_SHOW_CALLING_AD,
                         "true".equals(OnlineConfigAgent.getInstance().getConfigParams(context, "calling_ad_switch")));
    }

    public void setIsShowCallingAd(boolean isShow) {
        setBoolean(SpuConsts.IS_SHOW_CALLING_AD, isShow);
    }

    /** 鹿验广告所在窗口X坐标 */
    public float getCallingAdPopWindowX() {
        return getFloat(SpuConsts.CALLING_AD_POP_WINDOW_X, 0f);
    }

    public void setCallingAdPopWindowX(float x) {
        setFloat(SpuConsts.CALLING_AD_POP_WINDOW_X, x);
    }

    /** 鹿验广告所在窗口Y坐标 */
    public float getCallingAdPopWindowY() {
        return getFloat(SpuConsts.CALLING_AD_POP_WINDOW_Y, 0f);
    }

    public void setCallingAdPopWindowY(float y) {
        setFloat(SpuConsts.CALLING_AD_POP_WINDOW_Y, y);
    }

    /** 用户是否点击过下载鹿验广告 */
    public boolean getIsHasClickCallingAd() {
        // Falls back to false until setIsHasClickCallingAd(true) records a click.
        return getBoolean(SpuConsts.IS_HAS_CLICK_CALLING_AD, false);
    }

    public void setIsHasClickCallingAd(boolean isClick) {
        setBoolean(SpuConsts.IS_HAS_CLICK_CALLING_AD, isClick);
    }

    /** 孩子wifi状态（0:未连接至家庭wifi , 1:已连接至家庭wifi , 2:网络状态未设置家庭wifi） */
    public int getWifiConnectState() {
        // The fallback 0 selects the first state listed above.
        return getInt(SpuConsts.WIFI_CONNECT_STATE, 0);
    }

    public void setWifiConnectState(int state) {
        setInt(SpuConsts.WIFI_CONNECT_STATE, state);
    }

    /** 孩子wifi状态上一次连接时间 */
    public long getWifiConnectTime() {
        return getLong(SpuConsts.WIFI_CONNECT_TIME, 0);
    }

    public void setWifiConnectTime(long time) {
        setLong(SpuConsts.WIFI_CONNECT_TIME, time);
    }

    /** 孩子wifi剩余连接时间 */
    public int getWifiLeftTime() {
        return getInt(SpuConsts.WIFI_LEFTTIME, 0);
    }

    public void setWifiLeftTime(int leftTime) {
        setInt(SpuConsts.WIFI_LEFTTIME, leftTime);
    }

    /** 网络请求的服务器地址 */
    public void setServerUrl(String url) {
        setString(SpuConsts.SERVER_URL, url);
    }

    public String getServerUrl() {
        // Falls back to an empty string, whereas getWelcomePageBgUrl falls back to null.
        return getString(SpuConsts.SERVER_URL, "");
    }

    public long getLastRecordDataFlowTime() {
        return getLong(SpuConsts.LAST_RECORD_DATA_FLOW_TIME, 0);
    }

    public void setLastRecordDataFlowTime(long lastRecordDataFlowTime) {
        setLong(SpuConsts.LAST_RECORD_DATA_FLOW_TIME, lastRecordDataFlowTime);
    }

    /***
     * 欢迎页图片连接地址
     */
    public void setWelcomePageBgUrl(String welcomePageBgUrl) {
        setString(SpuConsts.WELCOME_PAGE_BG_URL, welcomePageBgUrl);
    }

    public String getWelcomePageBgUrl() {
        return getString(SpuConsts.WELCOME_PAGE_BG_URL, null);
    }

    /***
     * 欢迎页图片连接地址更新时间
     */
    public long getLastUpdateWelcomePageBgUrlTime() {
        // Paired with setWelcomePageBgUrl; 0 is returned before the first update time is recorded.
        return getLong(SpuConsts.LAST_UPDATE_WELCOME_PAGE_BG_URL_TIME, 0);
    }

    public void setLastUpdateWelcomePageBgUrlTime(long lastUpdateWelcomePageBgUrlTime) {
        setLong(SpuConsts.LAST_UPDATE_WELCOME_PAGE_BG_URL_TIME, lastUpdateWelcomePageBgUrlTime);
    }
}

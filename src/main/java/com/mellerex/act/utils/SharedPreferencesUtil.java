package com.mellerex.act.utils;

import android.content.Context;

import cn.mellerex.framework.android.utils.MellerexSharedPreferencesUtil;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class SharedPreferencesUtil extends MellerexSharedPreferencesUtil {
    private static SharedPreferencesUtil self = null;
    private Context                      context;

    private SharedPreferencesUtil(Context context) {
        super(context);
        this.context = context;
    }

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
        setInt("lastVersion", lastVersion);
    }

    /**
     * 获取更新时的上一个版本，如果没有，则是0，表示第一次安装
     */
    public int getLastVersion() {
        return getInt("lastVersion", 0);
    }

    /** 手机号码 */
    public void setMobile(String mobile) {
        setString("mobile", mobile);
    }

    public String getMobile() {
        return getString("mobile", null);
    }

    /** 用戶的积分数量 */
    public int getIntegral() {
        return getInt("integral", 0);
    }

    public void setIntegral(int integral) {
        setInt("integral", integral);
    }

    /** 获取礼物数量 */
    public int getGiftCount() {
        return getInt("giftCount", 0);
    }

    public void setGiftCount(int giftCount) {
        setInt("giftCount", giftCount);
    }

    /** 设置流量总量 */
    public void setTotalDataFlow(float totalDataFlow) {
        setFloat("totalDataFlow", totalDataFlow);
    }

    public float getTotalDataFlow() {
        return getFloat("totalDataFlow", 0.0f);
    }

    /** 设置已用流量 */
    public void setUsedDataFlow(float usedDataFlow) {
        setFloat("usedDataFlow", usedDataFlow);
    }

    public float getUsedDataFlow() {
        return getFloat("usedDataFlow", 0.0f);
    }

    /** 设置一天平均流量 */
    public void setOneDayTraffic(float oneDayTraffic) {
        setFloat("oneDayTraffic", oneDayTraffic);
    }

    public float getOneDayTraffic() {
        return getFloat("oneDayTraffic", getTotalDataFlow() / 30f);
    }

    /** 剩余流量提醒 */
    public void setSurplusTrafficAlert(float percent) {
        setFloat("surplusTrafficAlert", percent);
    }

    public float getSurplusTrafficAlert() {
        return getFloat("surplusTrafficAlert", 10.0f);
    }

    /** 手机总接受的字节数(反映的是孩子的流量使用情况) */
    public long getMobileRxBytes() {
        return getLong("mobileRxBytes", 0);
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        setLong("mobileRxBytes", mobileRxBytes);
    }

    /** 手机总发出的字节数(反映的是孩子的流量使用情况) */
    public long getMobileTxBytes() {
        return getLong("mobileTxBytes", 0);
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        setLong("mobileTxBytes", mobileTxBytes);
    }

    /** 其他用户接受的字节数(反映的是其他用户的流量使用情况) */
    public long getOtherRxBytes() {
        return getLong("otherRxBytes", 0);
    }

    public void setOtherRxBytes(long otherRxBytes) {
        setLong("otherRxBytes", otherRxBytes);
    }

    /** 其他用户发出的字节数(反映的是其他用户的流量使用情况) */
    public long getOtherTxBytes() {
        return getLong("otherTxBytes", 0);
    }

    public void setOtherTxBytes(long otherTxBytes) {
        setLong("otherTxBytes", otherTxBytes);
    }

    /** 萝卜手机接受的字节数(反映的是孩子的流量使用情况) */
    public long getLittleOneRxBytes() {
        return getLong("littleOneRxBytes", 0);
    }

    public void setLittleOneRxBytes(long littleOneRxBytes) {
        setLong("littleOneRxBytes", littleOneRxBytes);
    }

    /** 萝卜手机发出的字节数(反映的是孩子的流量使用情况) */
    public long getLittleOneTxBytes() {
        return getLong("littleOneTxBytes", 0);
    }

    public void setLittleOneTxBytes(long littleOneTxBytes) {
        setLong("littleOneTxBytes", littleOneTxBytes);
    }

    /** 接收的字节数 */
    public long getTotalRxBytes() {
        return getLong("totalRxBytes", 0);
    }

    public void setTotalRxBytes(long totalRxBytes) {
        setLong("totalRxBytes", totalRxBytes);
    }

    /** 发送的字节数 */
    public long getTotalTxBytes() {
        return getLong("totalTxBytes", 0);
    }

    public void setTotalTxBytes(long totalTxBytes) {
        setLong("totalTxBytes", totalTxBytes);
    }

    /** 应用的运行时间 */
    public void setAppRunTime(String packageName, String runTime) {
        setString("appRunTime_" + packageName, runTime);
    }

    public String getAppRunTime(String packageName) {
        return getString("appRunTime_" + packageName, "");
    }

    /** 是否显示流量提醒管理的按钮 */
    public boolean getIsTrafficPopWindowDisplay() {
        return getBoolean("isTrafficPopWindowDisplay", true);
    }

    public void setIsTrafficPopWindowDisplay(boolean isDisplay) {
        setBoolean("isTrafficPopWindowDisplay", isDisplay);
    }

    /** 流量提醒管理的按钮X坐标 */
    public float getTrafficPopWindowX() {
        return getFloat("trafficPopWindowX", 0f);
    }

    public void setTrafficPopWindowX(float x) {
        setFloat("trafficPopWindowX", x);
    }

    /** 流量提醒管理的按钮Y坐标 */
    public float getTrafficPopWindowY() {
        return getFloat("trafficPopWindowY", 0f);
    }

    public void setTrafficPopWindowY(float y) {
        setFloat("trafficPopWindowY", y);
    }

    /** 是否提醒超过月流量用量 */
    public boolean getIsAletTrafficOver() {
        return getBoolean("isAlertTrafficOver", true);
    }

    public void setIsAletTrafficOver(boolean isAlert) {
        setBoolean("isAlertTrafficOver", isAlert);
    }

    /** 最后一次流量超过提醒的时间 */
    public long getLastTrafficOverAletTime() {
        return getLong("lastTrafficOverAlertTime", 0);
    }

    public void setLastTrafficOverAletTime(long time) {
        setLong("lastTrafficOverAlertTime", time);
    }

    /** 是否显示鹿验广告 */
    public boolean getIsShowCallingAd() {
        return getBoolean("isShowCallingAd",
                         "true".equals(OnlineConfigAgent.getInstance().getConfigParams(context, "calling_ad_switch")));
    }

    public void setIsShowCallingAd(boolean isShow) {
        setBoolean("isShowCallingAd", isShow);
    }

    /** 鹿验广告所在窗口X坐标 */
    public float getCallingAdPopWindowX() {
        return getFloat("callingAdPopWindowX", 0f);
    }

    public void setCallingAdPopWindowX(float x) {
        setFloat("callingAdPopWindowX", x);
    }

    /** 鹿验广告所在窗口Y坐标 */
    public float getCallingAdPopWindowY() {
        return getFloat("callingAdPopWindowY", 0f);
    }

    public void setCallingAdPopWindowY(float y) {
        setFloat("callingAdPopWindowY", y);
    }

    /** 用户是否点击过下载鹿验广告 */
    public boolean getIsHasClickCallingAd() {
        return getBoolean("isHasClickCallingAd", false);
    }

    public void setIsHasClickCallingAd(boolean isClick) {
        setBoolean("isHasClickCallingAd", isClick);
    }

    /** 孩子wifi状态（0:未连接至家庭wifi , 1:已连接至家庭wifi , 2:网络状态未设置家庭wifi） */
    public int getWifiConnectState() {
        return getInt("wifiConnectState", 0);
    }

    public void setWifiConnectState(int state) {
        setInt("wifiConnectState", state);
    }

    /** 孩子wifi状态上一次连接时间 */
    public long getWifiConnectTime() {
        return getLong("wifiConnectTime", 0);
    }

    public void setWifiConnectTime(long time) {
        setLong("wifiConnectTime", time);
    }

    /** 孩子wifi剩余连接时间 */
    public int getWifiLeftTime() {
        return getInt("wifiLeftTime", 0);
    }

    public void setWifiLeftTime(int leftTime) {
        setInt("wifiLeftTime", leftTime);
    }

    /** 网络请求的服务器地址 */
    public void setServerUrl(String url) {
        setString("serverUrl", url);
    }

    public String getServerUrl() {
        return getString("serverUrl", "");
    }

    public long getLastRecordDataFlowTime() {
        return getLong("lastRecordDataFlowTime", 0);
    }

    public void setLastRecordDataFlowTime(long lastRecordDataFlowTime) {
        setLong("lastRecordDataFlowTime", lastRecordDataFlowTime);
    }

    /***
     * 欢迎页图片连接地址
     */
    public void setWelcomePageBgUrl(String welcomePageBgUrl) {
        setString("welcomePageBgUrl", welcomePageBgUrl);
    }

    public String getWelcomePageBgUrl() {
        return getString("welcomePageBgUrl", null);
    }

    /***
     * 欢迎页图片连接地址更新时间
     */
    public long getLastUpdateWelcomePageBgUrlTime() {
        return getLong("lastUpdateWelcomePageBgUrlTime", 0);
    }

    public void setLastUpdateWelcomePageBgUrlTime(long lastUpdateWelcomePageBgUrlTime) {
        setLong("lastUpdateWelcomePageBgUrlTime", lastUpdateWelcomePageBgUrlTime);
    }
}

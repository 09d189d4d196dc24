/*
 * Plain record for one game that keeps versionCode and versionName beside localVersionCode and
 * localVersionName, with no logic of its own.
 */
package com.mellerex.act.bean;

public class GameInfo {
    public int gameId;
    public String gameName;
    public int icon;
    public String desc;
    public String appUrl;
    public String packageStr;
    public int versionCode;
    public String versionName;
    public int localVersionCode;
    public String localVersionName;
    public String remark;
    public int integral;
    public String inClass;
    public String shortDescript;
    public long appSize;
    public String appShare;
    public String picUrl;
    public int state;// 应用当前状态
    public boolean isUpgrade;
    
    /**
     * Starts at -1 until a progress value is stored.
     */
    public int downloadProgress = -1;

    public GameInfo() {
    }

    /**
     * Sets only name, desc and icon; the other fields keep their defaults.
     */
    public GameInfo(String gameName, String desc, int icon) {
        this.gameName = gameName;
        this.desc = desc;
        this.icon = icon;
    }
}

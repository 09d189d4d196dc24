/*
 * Pairs a download id and URL with a target File; the constructor sets all three, and they stay
 * public.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.io.File;

public class DownloadTaskInfo extends BaseDto {
    public int id;
    public String url;
    public File targetFile;

    public DownloadTaskInfo(int id, String url, File targetFile) {
        this.id = id;
        this.url = url;
        this.targetFile = targetFile;
    }
}

/*
 * Downloads a remote file to a DownloadTaskInfo's target file and reports the outcome to an
 * optional listener and as broadcasts. downloadFile can reuse an existing file, while appUpdate
 * always deletes it and fetches again. Both stream through a loopj FileAsyncHttpResponseHandler.
 * Its success, failure and progress callbacks each notify the listener and then broadcast
 * DOWNLOAD_SUCCESS, DOWNLOAD_FAILED or DOWNLOAD_PROGRESS. The static progressMap is shared by
 * every instance and both methods and is keyed by URL, so two tasks with the same URL share one
 * progress entry.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.DownloadTaskInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 文件下载数据提供者
 */
public class DownloadDataProvider extends BaseDataProvider {
	/** 下载 */
	public static final String DATA_KEY_DOWNLOAD = "download";
	
	/** 下载升级包 */
	public static final String DATA_KEY_DOWNLOAD_UPGRADE = "download_upgrade";

	/**
	 * Holds the last broadcast percentage per URL and is used only to suppress repeated progress
	 * broadcasts. Entries are removed when a download succeeds or fails, so a later run of the
	 * same URL starts fresh.
	 */
	private static final Map<String, Integer> progressMap = new HashMap<String, Integer>();

	public DownloadDataProvider(Context context) {
		super(context);
	}

	/**
	 * 下载文件，调eventCallback的onProgress可获取当前进度
	 */
	public void downloadFile(final DownloadTaskInfo task, final boolean isOverWrite, final IDataListener<DownloadTaskInfo> eventCallback) {
		try {
			if (!task.targetFile.getParentFile().exists()) { // 当文件的上级文件夹目录不存在，则新建目录
				task.targetFile.getParentFile().mkdirs();
			}
			// If isOverWrite is false and the file is present, no request is made: the listener
			// gets code 1 and DOWNLOAD_SUCCESS is broadcast at once, just as after a real
			// download.
			if (isOverWrite && task.targetFile.exists()) { // 删除原有文件，重新下载
				task.targetFile.delete();
			} else if (task.targetFile.exists()) { // 已下载成功
				if (eventCallback != null) {
					eventCallback.onDataResponse(DATA_KEY_DOWNLOAD, 1, task);
				}
				Intent intent = new Intent(Consts.Action.DOWNLOAD_SUCCESS);
				intent.putExtra(Consts.ParamKey.DOWNLOAD_TASK, task);
				context.sendBroadcast(intent);
				return;
			}

			asyncHttpClient.get(task.url, new FileAsyncHttpResponseHandler(task.targetFile) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					if (eventCallback != null) {
						eventCallback.onDataResponse(DATA_KEY_DOWNLOAD, 1, task);
					}
					progressMap.remove(task.url);
					Intent intent = new Intent(Consts.Action.DOWNLOAD_SUCCESS);
					intent.putExtra(Consts.ParamKey.DOWNLOAD_TASK, task);
					context.sendBroadcast(intent);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
					if (eventCallback != null) {
						eventCallback.onError(DATA_KEY_DOWNLOAD, e);
					}

					progressMap.remove(task.url);
					Intent intent = new Intent(Consts.Action.DOWNLOAD_FAILED);
					intent.putExtra(Consts.ParamKey.DOWNLOAD_TASK, task);
					intent.putExtra(Consts.ParamKey.EXCEPTION, e);
					context.sendBroadcast(intent);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					// Truncating whole percentage: 512 of 2048 bytes gives 0.25 * 100 = 25, and
					// 2047 of 2048 gives 99.
					int progress = (int) (((double) bytesWritten / (double) totalSize) * 100);
					if (eventCallback != null) {
						// The listener receives every raw byte update, not only the deduplicated
						// percentages.
						eventCallback.onProgress(DATA_KEY_DOWNLOAD, task.url, bytesWritten, totalSize);
					}
					// 避免发送重复广播
					if (progressMap.get(task.url) == null || progressMap.get(task.url).intValue() != progress) {
						progressMap.put(task.url, progress);
						Intent intent = new Intent(Consts.Action.DOWNLOAD_PROGRESS);
						intent.putExtra(Consts.ParamKey.URL, task.url);
						intent.putExtra(Consts.ParamKey.PROGRESS, progress);
						context.sendBroadcast(intent);
					}
				}

			});
		} catch (Exception e) {
			// Setup exceptions are only logged; no listener callback or broadcast follows them.
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * 应用升级下载
	 */
	public void appUpdate(final DownloadTaskInfo task, final IDataListener<DownloadTaskInfo> eventCallback) {
		try {
			if (!task.targetFile.getParentFile().exists()) { // 当文件的上级文件夹目录不存在，则新建目录
				task.targetFile.getParentFile().mkdirs();
			}
			// An existing file is always deleted, so the upgrade package is always fetched again.
			if (task.targetFile.exists()) { // 删除原有文件，重新下载
				task.targetFile.delete();
			}

			asyncHttpClient.get(task.url, new FileAsyncHttpResponseHandler(task.targetFile) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					if (eventCallback != null) {
						// Success is reported under DATA_KEY_DOWNLOAD_UPGRADE, but the broadcasts
						// match those of downloadFile, so receivers can tell tasks apart only by
						// the DownloadTaskInfo extra.
						eventCallback.onDataResponse(DATA_KEY_DOWNLOAD_UPGRADE, 1, task);
					}
					progressMap.remove(task.url);
					Intent intent = new Intent(Consts.Action.DOWNLOAD_SUCCESS);
					intent.putExtra(Consts.ParamKey.DOWNLOAD_TASK, task);
					context.sendBroadcast(intent);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
					if (eventCallback != null) {
						eventCallback.onError(DATA_KEY_DOWNLOAD_UPGRADE, e);
					}

					progressMap.remove(task.url);
					Intent intent = new Intent(Consts.Action.DOWNLOAD_FAILED);
					intent.putExtra(Consts.ParamKey.DOWNLOAD_TASK, task);
					intent.putExtra(Consts.ParamKey.EXCEPTION, e);
					context.sendBroadcast(intent);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					int progress = (int) (((double) bytesWritten / (double) totalSize) * 100);
					if (eventCallback != null) {
						eventCallback.onProgress(DATA_KEY_DOWNLOAD, task.url, bytesWritten, totalSize);
					}
					
					// 避免发送重复广播
					if (progressMap.get(task.url) == null || progressMap.get(task.url).intValue() != progress) {
						progressMap.put(task.url, progress);
						Intent intent = new Intent(Consts.Action.DOWNLOAD_PROGRESS);
						intent.putExtra(Consts.ParamKey.URL, task.url);
						intent.putExtra(Consts.ParamKey.PROGRESS, progress);
						context.sendBroadcast(intent);
					}
				}

			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}

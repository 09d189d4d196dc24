/*
 * Service base with no-op IDataListener callbacks and a TAG holding the subclass's simple name.
 */
package cn.mellerex.framework.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.mellerex.framework.android.interfaces.IDataListener;

/**
 * Base service that is its own data listener. It binds to nothing; the data callbacks do nothing
 * until a subclass overrides them.
 */
public abstract class MellerexBaseService<T> extends Service implements IDataListener<T> {

	protected String TAG = getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives bindService no binder, so the service is used only by starting it.
		return null;
	}

	@Override
	public void onDataResponse(String dataKey, int result, T data) {

	}

	@Override
	public void onProgress(String dataKey, String url, int bytesWritten, int totalSize) {

	}

	@Override
	public void onError(String dataKey, Throwable e) {

	}
}

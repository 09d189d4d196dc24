package cn.mellerex.framework.android.data.provider;

import android.content.Context;
import android.os.AsyncTask;

import cn.mellerex.framework.android.utils.ACache;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Base data provider. Http requests go through asyncHttpClient, one client per provider so a proxy
 * set on it stays with that provider. Local work (database, contacts) runs as this AsyncTask:
 * subclasses override doInBackground and onPostExecute and call execute once.
 */
public abstract class MellerexDataProvider<P, S, R> extends AsyncTask<P, S, R> {

	protected String TAG = getClass().getSimpleName();

	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	protected ACache aCache;

	public MellerexDataProvider(Context context) {
		aCache = ACache.get(context);
	}

	/**
	 * Http providers never execute, so the default does nothing.
	 */
	@Override
	protected R doInBackground(P... params) {
		return null;
	}
}

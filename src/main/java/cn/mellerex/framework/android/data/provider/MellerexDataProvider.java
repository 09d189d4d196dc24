/*
 * Gives each data provider its own HTTP client and the app's shared ACache, and is itself an
 * AsyncTask for local work whose default background step returns null.
 */
package cn.mellerex.framework.android.data.provider;

import android.content.Context;
import android.os.AsyncTask;

import cn.mellerex.framework.android.utils.ACache;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Base data provider. Http requests go through asyncHttpClient, one client per provider so a proxy
 * set on it stays with that provider. Local work (database, contacts) runs as this AsyncTask:
 * subclasses override doInBackground and onPostExecute and call execute once.
 */
public abstract class MellerexDataProvider<P, S, R> extends AsyncTask<P, S, R> {

	protected String TAG = getClass().getSimpleName();

	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		/**
		 * Each request gets its own context over the client's shared one: the connection a request holds is kept
		 * in its context, so requests running at once on one client must not share it.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// The new context takes the shared one as parent, so lookups fall through to it while
			// attributes set during this request stay in the child.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	protected ACache aCache;

	public MellerexDataProvider(Context context) {
		// ACache.get returns the one instance for the app's cache folder, so all providers read
		// and write the same entries.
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

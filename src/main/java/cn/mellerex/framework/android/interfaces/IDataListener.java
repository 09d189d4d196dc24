/*
 * Receives a provider's result, byte progress for a url and errors, each tagged with the request's
 * dataKey.
 */
package cn.mellerex.framework.android.interfaces;

/**
 * Callback of a data provider. dataKey names the request, so one listener can serve several.
 */
public interface IDataListener<T> {

	/**
	 * result is the provider's result code: 1 success, -3 no data, other values as the provider
	 * defines them.
	 */
	void onDataResponse(String dataKey, int result, T data);

	void onProgress(String dataKey, String url, int bytesWritten, int totalSize);

	void onError(String dataKey, Throwable e);
}

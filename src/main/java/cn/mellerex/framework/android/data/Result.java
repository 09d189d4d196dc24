/*
 * Carries one request's key, result code, description, data and any local exception as public
 * fields.
 */
package cn.mellerex.framework.android.data;

import java.io.Serializable;

/**
 * Result of one provider request. Serializable, so a whole result can be cached in ACache.
 */
public class Result<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String dataKey;

	/**
	 * 1 success, -3 no data, -1 local exception (see throwable), other values from the server.
	 */
	public int result;

	public String desc;

	public T data;

	/**
	 * Throwable is Serializable, so a result holding one can still be cached, provided data is
	 * serializable too.
	 */
	public Throwable throwable;

	public Result(String dataKey) {
		this.dataKey = dataKey;
	}

	public Result(String dataKey, int result, String desc) {
		this.dataKey = dataKey;
		this.result = result;
		this.desc = desc;
	}

	public Result(String dataKey, int result, String desc, T data) {
		this(dataKey, result, desc);
		this.data = data;
	}
}

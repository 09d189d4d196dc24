/*
 * Logs a user in three ways: by phone number with a check code, by phone number alone, or by a WAP
 * request that sends no number. Each outcome goes to an IDataListener on the main thread. Each
 * method sends its request through the shared asyncHttpClient and parses the body on a new worker
 * thread. It then hands a Result<UserInfo> to a Handler bound to the main looper, using the
 * Message what field as the code. Code -5 carries a Throwable for onError, code 2 is dropped, and
 * any other code goes to onDataResponse. HTTP failures, and errors while building the request,
 * call onError directly.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.UserInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录DataProvider
 * 
 */
public class LoginDataProvider extends BaseDataProvider {
	/** 根据手机号码和验证码进行登录 */
	public static final String DATA_KEY_LOGIN_BY_ACCOUNT = "loginByAccount";
	/** 通过WAP进行登录 */
	public static final String DATA_KEY_LOGIN_BY_WAP = "loginByWap";

	/**
	 * 初始化LoginDataProvider
	 * 
	 * @param context
	 */
	public LoginDataProvider(Context context) {
		super(context);
	}

	/**
	 * 根据手机号码和验证码进行登录
	 * 
	 * @param account
	 *            手机号码
	 * @param checkCode
	 *            验证码
	 * @param eventCallback
	 *            登录回调接口
	 */
	public void loginByAccountWithCheckCode(final String account, final String checkCode, final IDataListener<Result<UserInfo>> eventCallback) {
		try {
			// Bound to the main looper so listener callbacks run on the UI thread even though
			// parsing happens on a worker thread. The server resultCode becomes msg.what, so a
			// response whose resultCode is 2 never reaches the listener.
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, (Throwable) msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_LOGIN_BY_ACCOUNT, msg.what, (Result<UserInfo>) msg.obj);
						break;
					}
				}
			};
			// The phone number and device ESN go in the query string, while the form body built
			// below carries the number again as phoneNum.
			String loginByAccountUrl = serviceUrl + "/smallOne/login.do?mobile=" + account + "&imei="
					+ PhoneUtils.getEsn(context);
			Log.d(TAG, "loginByAccountUrl=" + loginByAccountUrl);

			// 创建参数
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", account);
			paramsMap.put("checkCode", checkCode);
			// type is always sent as 1 here; the login without a check code sends no type and no
			// checkCode.
			paramsMap.put("type", String.valueOf(1));
			RequestParams requestParams = new RequestParams(paramsMap);
			asyncHttpClient.post(loginByAccountUrl, requestParams, new JsonHttpResponseHandler() {
				// Called for a failed request with a JSON error body; the other onFailure overload
				// covers a text body, and both pass the throwable on unchanged.
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, throwable);
				}

				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					// Parsing runs off the thread that delivered onSuccess, and its outcome
					// returns only through the main-looper Handler.
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// getInt and getString throw when resultCode or msg is missing,
								// which lands in the catch and is reported as code -5 through
								// onError.
								int resultCode = response.getInt("resultCode");
								String resultDesc = response.getString("msg");
								Result<UserInfo> result = new Result<UserInfo>(DATA_KEY_LOGIN_BY_ACCOUNT, resultCode, resultDesc);
								// UserInfo is built only for resultCode 1; for example
								// {"resultCode":1,"msg":"ok","phoneNum":"p","integral":5,"giftNum":2}
								// gives UserInfo(p, 5, 2) and onDataResponse(key, 1, result),
								// while resultCode 0 yields a Result with no data. Missing
								// optional fields become "" or 0.
								if (resultCode == 1) {
									String mobile = response.optString("phoneNum");
									int integral = response.optInt("integral");
									int giftCount = response.optInt("giftNum");

									UserInfo userInfo = new UserInfo(mobile, integral, giftCount);
									result.data = userInfo;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// quit() before loop() makes loop() return at once, so the worker
							// thread ends after this single pass.
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}

				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, throwable);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, e);
		}
	}

	/**
	 * 根据手机号码进行登录
	 * 
	 * @param account
	 *            手机号码
	 * @param eventCallback
	 *            登录回调接口
	 */
	public void loginByAccountWithoutCheckCode(final String account, final IDataListener<Result<UserInfo>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, (Throwable) msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_LOGIN_BY_ACCOUNT, msg.what, (Result<UserInfo>) msg.obj);
						break;
					}
				}
			};
			// Same endpoint and query string as the check-code login; only the form body differs.
			String loginByAccountUrl = serviceUrl + "/smallOne/login.do?mobile=" + account + "&imei="
					+ PhoneUtils.getEsn(context);
			Log.d(TAG, "loginByAccountUrl=" + loginByAccountUrl);

			// 创建参数
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", account);
			RequestParams requestParams = new RequestParams(paramsMap);
			asyncHttpClient.post(loginByAccountUrl, requestParams, new JsonHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, throwable);
				}

				// Parsing and dispatch match loginByAccountWithCheckCode and use the same data
				// key, so a listener cannot tell the two logins apart by key.
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.getInt("resultCode");
								String resultDesc = response.getString("msg");
								Result<UserInfo> result = new Result<UserInfo>(DATA_KEY_LOGIN_BY_ACCOUNT, resultCode, resultDesc);
								if (resultCode == 1) {
									String mobile = response.optString("phoneNum");
									int integral = response.optInt("integral");
									int giftCount = response.optInt("giftNum");

									UserInfo userInfo = new UserInfo(mobile, integral, giftCount);
									result.data = userInfo;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}

				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, throwable);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_LOGIN_BY_ACCOUNT, e);
		}
	}

	/**
	 * 通过WAP进行登录
	 * 
	 * @param eventCallback
	 *            登录回调接口
	 */
	public void loginByWap(final IDataListener<Result<UserInfo>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_LOGIN_BY_WAP, (Throwable) msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_LOGIN_BY_WAP, msg.what, (Result<UserInfo>) msg.obj);
						break;
					}
				}
			};
			// Only the device ESN identifies this request; the phone number comes back in the
			// response's phoneNum.
			String url = serviceUrl + "/android/wapPhoneNum.do?imei=" + PhoneUtils.getEsn(context);
			Log.d(TAG, "url=" + url);

			// 使用当前首选APN的代理设置
			try {
				Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
				Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
				c.moveToFirst();
				String proxy = c.getString(c.getColumnIndex("proxy"));
				if (!Utils.isEmpty(proxy)) {
					String host = c.getString(c.getColumnIndex("proxy"));
					int port = c.getInt(c.getColumnIndex("port"));
					String userName = c.getString(c.getColumnIndex("user"));
					String password = c.getString(c.getColumnIndex("password"));
					asyncHttpClient.setProxy(host, port, userName, password);
				}
				c.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// Unlike the account logins this is a GET with only the base parameters, handled as
			// text so that an empty body can be told apart from JSON.
			asyncHttpClient.get(url, new RequestParams(getParamsMap()), new TextHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					eventCallback.onError(DATA_KEY_LOGIN_BY_WAP, throwable);
				}

				public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
					eventCallback.onError(DATA_KEY_LOGIN_BY_WAP, throwable);
				}

				public void onSuccess(int statusCode, Header[] headers, final String responseString) {
					Log.d(TAG, "response=" + responseString);
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							// resultCode starts at 1 and changes only for an empty body. Any
							// non-empty body that parses as a JSON object therefore counts as
							// success, with absent fields giving "" or 0.
							int resultCode = 1;
							try {
								String resultDesc = null;
								UserInfo userInfo = null;
								// An empty body yields resultCode -3 with a message and null data,
								// which still goes to onDataResponse rather than onError.
								if (Utils.isEmpty(responseString)) {
									resultCode = -3;
									resultDesc = "请使用CTWAP链接";
								} else {
									// A body that is not a valid JSON object throws here and is
									// reported as code -5 through onError.
									JSONObject response = new JSONObject(responseString);
									String mobile = response.optString("phoneNum");
									int integral = response.optInt("integral");
									int giftCount = response.optInt("giftNum");

									userInfo = new UserInfo(mobile, integral, giftCount);
								}
								Result<UserInfo> result = new Result<UserInfo>(DATA_KEY_LOGIN_BY_WAP, resultCode, resultDesc);
								result.data = userInfo;
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_LOGIN_BY_WAP, e);
		}
	}
}

/*
 * Runs the two game-park requests against serviceUrl and turns their JSON into Result objects for
 * an IDataListener, keyed by the DATA_KEY constants. entryGame posts the caller's parameters and,
 * on resultCode 1, stores the integral the server returns. getGamesList posts the phone number and
 * parses the game list on a worker thread. For each game it works out a state from the
 * installed-package snapshot in packageList and from APKs in apksFolder, then posts the Result
 * back to the main thread through a Handler. packageList is filled in the constructor, and
 * isAppInstalled refills it only when it is null.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.MD5;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.bean.GameInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *     游戏乐园 网络请求数据
 */
public class GameDataProvider extends BaseDataProvider {

	/**
	 * 获取游戏列表数据
	 * 返回数据为{@link Result#data}中的游戏列表
	 */
	public static final String DATA_KEY_GET_GAMES_APP = "getGamesList";

	/**
	 * 进入游戏，成功时更新本地保存的积分
	 * 没有返回数据
	 */
	public static final String DATA_KEY_ENTRY_GAME = "entryGame";
	
	/**
	 * Names of every package installed when this provider was built; packages installed later are
	 * not seen unless this list is replaced or set to null.
	 */
	public List<String> packageList;
	/**
	 * Downloaded APKs are looked up here by the name MD5.crypt(appUrl) + ".apk", so a download is
	 * recognised only if it was saved under that exact name.
	 */
	private File apksFolder = new File(LittleOneApplication.getAppDataFolderPath(), Consts.APKS_FOLDER);

	
	public GameDataProvider(Context context) {
		super(context);
		// Taken once per provider, so getGamesList can check many games with a list lookup instead
		// of a PackageManager query for each one.
		packageList = getInstalledAppList(context);
	}

	/**
	 * 进入游戏请求方法
	 * @param map 请求参数，会附加公共参数
	 * @param eventCallback
	 */
	public void entryGame(Map<String, String> map, final IDataListener<Result<Object>> eventCallback) {
		String url = serviceUrl + "/smallOne/integral.do";
		Log.d(TAG, "url=" + url);
		Log.d(TAG, "map=" + map);
		// This writes into the caller's map, and Map.putAll overwrites matching keys, so a common
		// parameter wins over a caller value with the same name.
		map.putAll(getParamsMap());
		RequestParams requestParams = new RequestParams(map);
		url = addMobile(url);
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_ENTRY_GAME, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_ENTRY_GAME, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				// optInt gives 0 for a missing resultCode, so that case counts as failure. On 1,
				// the server's integral replaces the stored one and msg stays empty; otherwise the
				// server's msg is passed on.
				int resultCode = response.optInt("resultCode");
				String msg = "";
				if (resultCode == 1) {
					int integral = response.optInt("integral");
					spu.setIntegral(integral);
				} else {
					msg = response.optString("msg");
				}
				// No data is attached; the listener gets only the code and message.
				Result<Object> result = new Result<Object>(DATA_KEY_ENTRY_GAME, resultCode, msg);
				eventCallback.onDataResponse(DATA_KEY_ENTRY_GAME, resultCode, result);
			}
		});
	}
	
	/**
	 * 游戏乐园 游戏产品列表请求方法
	 * @param eventCallback
	 */
	public void getGamesList(String mobile, final IDataListener<Result<Object>> eventCallback) {

		// 定义一个手机UI线程的Handler，用于将子线程返回的数据显示到UI。
		final Handler handler = new Handler(Looper.getMainLooper()) {
			// Built on the main Looper, so handleMessage and therefore the listener always run on
			// the UI thread, even though the Message is sent from the worker thread.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// sucess
				case 1:
					// Both branches make the same call: msg.what carries the code (1 or 0) and
					// msg.obj carries the Result.
					eventCallback.onDataResponse(DATA_KEY_GET_GAMES_APP, 1, (Result<Object>) msg.obj);
					break;
				default:
					eventCallback.onDataResponse(DATA_KEY_GET_GAMES_APP, msg.what, (Result<Object>) msg.obj);
					break;
				}
			}
		};

		String url = serviceUrl + "/smallOne/gameList.do";
		Log.d(TAG, "url=" + url);
		Map<String, String> paramMap = getParamsMap();
		// The phone number comes from the argument rather than spu, and it is put after the common
		// parameters, so it wins if getParamsMap already has "phoneNum".
		paramMap.put("phoneNum", mobile);
		
		RequestParams requestParams = new RequestParams(paramMap);
		url = addMobile(url);
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GAMES_APP, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GAMES_APP, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				Log.d(TAG, "response=" + response);
				// Parsing moves off the response thread because each game may query PackageManager
				// or check a file on disk.
				Thread thread = new Thread() {

					@Override
					public void run() {
						Looper.prepare();

						try {
							int code;
							String msg = "";
							int resultCode = response.optInt("resultCode");
							ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
							if (resultCode == 1) {
								// On success the game array arrives under "msg", the same key that
								// carries an error text in entryGame.
								JSONArray jsonArray = response.optJSONArray("msg");
								//解析JSon
								for(int i = 0; i < jsonArray.length(); i++){
									JSONObject obj = (JSONObject) jsonArray.get(i);
									if(obj != null){
										GameInfo game = new GameInfo();
										//id
										game.gameId = obj.optInt("id");
										//游戏名称
										game.gameName = obj.optString("title");
										//游戏描述
										game.desc = obj.optString("content");
										//游戏图片地址
										game.picUrl = obj.optString("img");
										//app下载地址
										game.appUrl = obj.optString("downloadUrl");
										//app包名
										game.packageStr = obj.optString("packageUrl");
										//类目名称
										game.inClass = obj.optString("inClass");
										//成功兑换到游戏的积分量
										game.integral = obj.optInt("integral");
										//服务器上保存的版本code
										game.versionCode = obj.optInt("versionCode");
										//服务器上保存的版本name
										game.versionName = obj.optString("versionName");
										//本地的版本与服务器上的版本比较 是否旧版本(true:是  false:否)
										game.isUpgrade = obj.optBoolean("isUpgrade");
										//app 大小
										game.appSize = obj.optLong("size");
										//游戏简单描述，一句话
										game.shortDescript = obj.optString("shortDescript");
										
										// Example: server versionCode 12 with local 10 gives state
										// 5 (update); local 10 or 12 against server 10 gives 4. If
										// the package is gone since the snapshot,
										// NameNotFoundException is caught, and state and the local
										// version fields keep their GameInfo defaults.
										if (isAppInstalled(game.packageStr)) {
											//本地 versionCode　和 versionName
											try {
												PackageInfo packageInfo = context.getPackageManager().getPackageInfo(game.packageStr, 0);
												game.localVersionCode = packageInfo.versionCode;
												game.localVersionName = packageInfo.versionName;
												//游戏状态   1 未下载，2 下载完成，3 下载中，4 已安装 ，5 更新
												if (game.versionCode > packageInfo.versionCode) {
													game.state = 5;
												} else {
													game.state= 4;
												}
											} catch (PackageManager.NameNotFoundException e) {
												e.printStackTrace();
											}
										} else {
											// The file must exist and its byte length must equal
											// the server's size exactly; a partly written file of
											// 3,000 bytes against a size of 5,000 still gives
											// state 1.
											File appFile = new File(apksFolder, MD5.crypt(game.appUrl) + ".apk");
											if (appFile.exists() && appFile.length() == game.appSize) {
												game.state = 2;
											} else {
												game.state = 1;
											}
										}
										gameList.add(game);
									}
								}
								// Every server code other than 1 is reduced to 0 with a fixed "no
								// data" message, and result.data is then an empty list.
								code = 1;
							} else {
								code = 0;
								msg = "查询不到数据";
							}

							Result<Object> result = new Result<Object>(DATA_KEY_GET_GAMES_APP, code, msg);
							result.data = gameList;
							// what = code and obj = result, which is how handleMessage gets both
							// values back on the main thread.
							handler.obtainMessage(code, result).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Looper.myLooper().quit();
						Looper.loop();
					};

				};
				thread.start();

			}

		});

	}

	/**
	 * 获取该用户安装的应用
	 */
	public List<String> getInstalledAppList(Context context) {
		// A null return from getInstalledPackages yields an empty list rather than null, so
		// isAppInstalled never holds a null packageList after a refill.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
			return pName;
		}
		return pName;
	}
	
	/**
	 * A linear List.contains over the snapshot; PackageManager is queried again only when
	 * packageList has been set to null.
	 */
	public boolean isAppInstalled(String packageName) {
		if (packageList != null) {
			return packageList.contains(packageName);
		} else {
			 packageList = getInstalledAppList(context);
			 return packageList.contains(packageName);
		}
	}

}

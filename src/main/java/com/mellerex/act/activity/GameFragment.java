/*
 * Shows a list of downloadable games and moves each entry through download, install, launch and
 * upgrade. GameDataProvider loads the entries into dataList. Clicks on an entry's progress or
 * install view, which the adapter routes here, change its integer state: 1 not downloaded, 3
 * downloading, 2 downloaded, 4 installed, and 5 installed with a lower version code than listed.
 * Two receivers registered in initUI and unregistered in onDestroy update those states from
 * download broadcasts and package add/remove events, then refresh the adapter. Every APK path is
 * built the same way, the MD5 of the game URL plus ".apk" inside apksFolder, so all steps find the
 * same file.
 */
package com.mellerex.act.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.MD5;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.GameListAdapter;
import com.mellerex.act.bean.DownloadTaskInfo;
import com.mellerex.act.bean.GameInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.DownloadDataProvider;
import com.mellerex.act.data.provider.GameDataProvider;
import com.mellerex.act.view.AdsBar;
import com.mellerex.act.view.DownloadProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	@ViewItem(id = R.id.item_list, itemClickable = true)
	private ListView vItemList;
	private GameListAdapter gameListAdapter;
	private Receiver receiver;
	private MyInstalledReceiver installedReceiver;
	private GameDataProvider gameDataProvider;
	private DownloadDataProvider downloadDataProvider;
	/**
	 * Passed to startActivityForResult when a game is launched and matched again in
	 * onActivityResult.
	 */
	private final int REQUEST_CODE_RUN_GAME = 1;

	/**
	 * Shared by the adapter and both receivers; this class only ever appends to it, on each
	 * successful load.
	 */
	private List<GameInfo> dataList = new ArrayList<GameInfo>();
	/**
	 * Resolved in the constructor, so the application data folder path must already be available
	 * when the fragment is created.
	 */
	private File apksFolder;

	private AdsBar headerAdsBar;

	/**
	 * The receivers are only created here; registering them needs the Activity, so it waits for
	 * initUI.
	 */
	public GameFragment() {
		apksFolder = new File(LittleOneApplication.getAppDataFolderPath(),
				Consts.APKS_FOLDER);
		receiver = new Receiver();
		installedReceiver = new MyInstalledReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_game, inflater, container,
				savedInstanceState);
	}

	/**
	 * The header is added before setAdapter, the order ListView has long required. The providers
	 * are created before initData because initData uses gameDataProvider at once.
	 */
	@Override
	public void initUI() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Consts.Action.DOWNLOAD_PROGRESS);
		intentFilter.addAction(Consts.Action.DOWNLOAD_SUCCESS);
		intentFilter.addAction(Consts.Action.DOWNLOAD_FAILED);
		getActivity().registerReceiver(receiver, intentFilter);

		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		installFilter.addDataScheme("package");
		getActivity().registerReceiver(installedReceiver, installFilter);

		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_game_listview_header, null);

		headerAdsBar = (AdsBar) headerView.findViewById(R.id.ads_bar);
		vItemList.addHeaderView(headerView);

		gameListAdapter = new GameListAdapter(getActivity(), this);
		vItemList.setAdapter(gameListAdapter);

		gameDataProvider = new GameDataProvider(getActivity());
		downloadDataProvider = new DownloadDataProvider(getActivity());
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void initData() {
		// The games list is requested with the stored mobile number, and this fragment is the
		// callback. The reply arrives in onDataResponse or onError under DATA_KEY_GET_GAMES_APP.
		gameDataProvider.getGamesList(spu.getMobile(), this);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		switch (dataKey) {
		case GameDataProvider.DATA_KEY_GET_GAMES_APP:
			if (result == 1) {
				@SuppressWarnings("unchecked")
				List<GameInfo> gameInfos = ((Result<List<GameInfo>>) data).data;
				// An empty list only shows a toast and leaves any rows already shown in place.
				if (gameInfos.size() > 0) {
					dataList.addAll(gameInfos);
					gameListAdapter.setData(dataList);
					gameListAdapter.notifyDataSetChanged();
				} else {
					showToast("查询不到数据");
				}
			} else {
				// On failure the payload is still read as a Result so its desc text can be shown.
				showToast(((Result<?>) data).desc);
			}
			break;
		case DownloadDataProvider.DATA_KEY_DOWNLOAD_UPGRADE:
			// An upgrade download has finished. The APK path is rebuilt from the task URL exactly
			// as onClick built it, and the system installer is opened on it.
			DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) data;
			File file = new File(apksFolder, MD5.crypt(downloadTaskInfo.url)
					+ ".apk");
			installApk(file);
			break;
		case DownloadDataProvider.DATA_KEY_DOWNLOAD:
			break;
		case GameDataProvider.DATA_KEY_ENTRY_GAME:
			if (result == 1) {
				// A successful game entry is announced with a REFRESH_FEIBI broadcast so that
				// receivers elsewhere can refresh.
				getActivity().sendBroadcast(new Intent(
						Consts.Action.REFRESH_FEIBI));
			}
			break;
		default:
			showToast("暂无数据");
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		// Only failures of the games list load are reported to the user; other errors pass
		// silently.
		switch (dataKey) {
		case GameDataProvider.DATA_KEY_GET_GAMES_APP:
			showToast("数据加载失败");
			break;
		default:
			break;
		}
	}

	private void installApk(File apkFile) {
		// ACTION_VIEW with the package-archive MIME type on a file URI opens the platform's
		// package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The adapter attaches each row's GameInfo as a tag keyed by the clicked view's own id, so
		// each case reads the tag with its own id.
		switch (v.getId()) {
		case R.id.progress:
			// 开始下载
			final GameInfo gameInfo = (GameInfo)v.getTag(R.id.progress);
			// Only state 1 starts a download. The state is set to 3 at once, so a second tap
			// before the first progress broadcast fails this check and starts nothing.
			if (gameInfo.state == 1) {
				gameInfo.state = 3;
				String url = gameInfo.appUrl;
				File file = new File(apksFolder, MD5.crypt(url)
						+ ".apk");
				DownloadTaskInfo task = new DownloadTaskInfo(gameInfo.gameId,
						url, file);
				downloadDataProvider.downloadFile(task, false, null);
			}
			break;
		case R.id.install:
			boolean canStartGame;
			final GameInfo gameInfo1 = (GameInfo) v.getTag(R.id.install);
			// 安装
			if (gameInfo1.state == 2) {
				String url = gameInfo1.appUrl;
				File file = new File(apksFolder, MD5.crypt(url)
						+ ".apk");
				if (!file.exists()) {
					gameInfo1.state = 1;
					showToast("没找到" + gameInfo1.gameName + "的安装包，请重新下载");
				} else {
					installApk(file);
				}
			}
			// 启动游戏
			else if (gameInfo1.state == 4) {
				canStartGame = true;
				//判断今天是否已参加过该游戏
				if("cn.mellerex.guessGame".equals(gameInfo1.packageStr)){
					String appRunTime = spu.getAppRunTime(gameInfo1.packageStr);
					String today = Utils.SHORT_DATE_FORMATER.format(new Date());
					if(appRunTime.equals(today)){
						canStartGame = false;
						showToast("您今天已参加过游戏，请明天再试吧。");
					}
				}
				// The balance check runs only for games with a positive cost and uses a strict
				// less-than. With a cost of 10, a balance of 8 blocks the launch and a balance of
				// 10 allows it.
				if(canStartGame && gameInfo1.integral > 0 && spu.getIntegral() < gameInfo1.integral){
					canStartGame = false;
					showToast("您当前飞币不足，先去赚点飞币吧。");
				}
				
				//通过以上条件，游戏就可以启动
				if(canStartGame){
					// The game starts as an explicit component with the mobile number as the
					// "phoneNum" extra. Today's date is then stored for every launched package,
					// not only the daily-limited one.
					ComponentName componet = new ComponentName(
							gameInfo1.packageStr, gameInfo1.inClass);
					Intent i = new Intent();
					i.putExtra("phoneNum", spu.getMobile());
					i.setComponent(componet);
					startActivityForResult(i, REQUEST_CODE_RUN_GAME);
					String today = Utils.SHORT_DATE_FORMATER.format(new Date());
					spu.setAppRunTime(gameInfo1.packageStr, today);
				}
				
			}
			// 升级
			else if (gameInfo1.state == 5) {
				// Both dialogs share this listener. appUpdate receives this fragment as its
				// callback, so the finished download comes back as DATA_KEY_DOWNLOAD_UPGRADE and
				// is installed there.
				MessageDialogFragment.Button2ClickListener updateClickListener = new MessageDialogFragment.Button2ClickListener() {
					@Override
					public void onClick(MessageDialogFragment dialog) {
						gameInfo1.state = 3;
						String url = gameInfo1.appUrl;
						File file = new File(apksFolder, MD5.crypt(url)
								+ ".apk");
						DownloadTaskInfo task = new DownloadTaskInfo(
								gameInfo1.gameId, url, file);
						downloadDataProvider.appUpdate(task, GameFragment.this);
					}
				};
				// When isUpgrade is set, only cancel and upgrade are offered. Otherwise a third
				// button opens the installed version without any extras.
				if(gameInfo1.isUpgrade){
					showMessageDialog(
							"提示",
							"当前游戏有新版本，点击升级后安装即可打开",
							"取消",
							R.drawable.button_gray_bg,
							null,
							"升级",
							R.drawable.button_green_bg,
							updateClickListener);
				}else{
					MessageDialogFragment.Button3ClickListener openClickListener = new MessageDialogFragment.Button3ClickListener() {
						
						@Override
						public void onClick(MessageDialogFragment dialog) {
							ComponentName componet = new ComponentName(
									gameInfo1.packageStr, gameInfo1.inClass);
							Intent i = new Intent();
							i.setComponent(componet);
							startActivity(i);
						}
					};
					showMessageDialog(
							"提示",
							"当前游戏有新版本，升级后体验更佳哦",
							"取消",
							R.drawable.button_gray_bg,
							null,
							"升级",
							R.drawable.button_green_bg,
							updateClickListener,
							"打开",
							R.drawable.button_blue_bg,
							openClickListener);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_RUN_GAME:
			switch (resultCode) {
			case Activity.RESULT_OK:
				String packageName = data.getStringExtra(Consts.ParamKey.PACKAGE_NAME);
				if(!Utils.isEmpty(packageName)){
					spu.setAppRunTime(packageName, Utils.SHORT_DATE_FORMATER.format(new Date()));
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers registered in initUI before the superclass teardown runs.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(installedReceiver);
		super.onDestroy();
	}

	public class MyInstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data string has the form "package:<name>", so the text after the first colon is
			// the package name.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
				packageName = packageName.substring(packageName.indexOf(":") + 1);
				for (GameInfo gameInfo : dataList) {
					if (gameInfo.packageStr.equals(packageName)) {
						try {
							PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
							// The listed version is compared with the installed one. For example,
							// listed 7 and installed 6 gives state 5; equal or higher installed
							// versions give state 4.
							if(gameInfo.versionCode > packageInfo.versionCode){
								gameInfo.state = 5;
							}else{
								gameInfo.state = 4;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				gameListAdapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString();
				packageName = packageName.substring(packageName.indexOf(":") + 1);
				for (GameInfo gameInfo : dataList) {
					if (gameInfo.packageStr.equals(packageName)) {
						String url = gameInfo.appUrl;
						File file = new File(apksFolder, MD5.crypt(url)
								+ ".apk");
						gameInfo.downloadProgress = 0;
						// After an uninstall the progress is reset. A kept APK whose length equals
						// appSize returns the entry to state 2; anything else returns it to 1.
						if (file.exists() && file.length() == gameInfo.appSize) {
							gameInfo.state = 2;
						} else {
							gameInfo.state = 1;
						}
					}
				}
				gameListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Finds a row's progress bar by its URL tag. When no visible view carries that tag, the
	 * GameInfo is not reached and its state stays as it was.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case Consts.Action.DOWNLOAD_PROGRESS:
				String url = intent.getStringExtra(Consts.ParamKey.URL);
				int progress = intent.getIntExtra(Consts.ParamKey.PROGRESS, 0);
				DownloadProgressBar vProgress = (DownloadProgressBar) vItemList
						.findViewWithTag(url);
				if (vProgress != null) {
					GameInfo gameInfo = (GameInfo) vProgress
							.getTag(R.id.progress);
					gameInfo.state = 3;
					gameInfo.downloadProgress = progress;
					// setProgress is called only when the value has changed, so repeated
					// broadcasts with the same percentage don't redraw the bar.
					if (vProgress.getProgress() != progress) {
						vProgress.setProgress(progress);
					}
					gameListAdapter.notifyDataSetChanged();
				}
				break;
			case Consts.Action.DOWNLOAD_SUCCESS:
				DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) intent
						.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
				vProgress = (DownloadProgressBar) vItemList
						.findViewWithTag(downloadTaskInfo.url);
				if (vProgress != null) {
					GameInfo gameInfo = (GameInfo) vProgress
							.getTag(R.id.progress);
					gameInfo.state = 2;
				}
				// The adapter is refreshed even when no row view was found, so any visible rows
				// pick up the current data.
				gameListAdapter.notifyDataSetChanged();
				break;
			case Consts.Action.DOWNLOAD_FAILED:
				downloadTaskInfo = (DownloadTaskInfo) intent
						.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
				vProgress = (DownloadProgressBar) vItemList
						.findViewWithTag(downloadTaskInfo.url);
				if (vProgress != null) {
					vProgress
							.setProgress(-1);
					GameInfo gameInfo = (GameInfo) vProgress
							.getTag(R.id.progress);
					// A failed row returns to state 1, so tapping its progress view starts a new
					// download.
					gameInfo.state = 1;
				}
				showToast("下载失败，请稍后再试");
				gameListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}

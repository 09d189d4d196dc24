/*
 * Hosts the tab fragments in one container. Each fragment is created on its first selection, kept
 * in the fragments map, and afterwards only hidden and shown. initUI registers a receiver for
 * reload and refresh actions, starts the ad and medal loads, and selects the tab named by the
 * launch intent; onNewIntent does the same for later intents. Data providers call back into
 * onDataResponse, which saves the feibi value or broadcasts a medal refresh. The static self is
 * set in initUI and cleared in onDestroy.
 */
package com.mellerex.act.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.OnFragmentVisible;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AdsInfoDataProvider;
import com.mellerex.act.data.provider.FeibiDataProvider;
import com.mellerex.act.data.provider.MedalDataProvider;
import com.mellerex.act.utils.ExitUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面：底部标签切换首页、下载、游戏、流量泊车、发现、资讯，流量红包标签打开红包中心
 */
@SuppressWarnings("rawtypes")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 主页面存在时不为null，供服务判断通知打开哪个页面
	 */
	public static MainActivity self;

	@ViewItem(id = R.id.homepage, clickable = true)
	private TextView vHomepage;
	@ViewItem(id = R.id.traffic_red_package, clickable = true)
	private TextView vTrafficRedPackage;
	@ViewItem(id = R.id.traffic_red_package_tips)
	private TextView vTrafficRedPackageTips;
	@ViewItem(id = R.id.tab_download, clickable = true)
	private TextView vDownload;
	@ViewItem(id = R.id.tab_game, clickable = true)
	private TextView vGame;
	@ViewItem(id = R.id.tab_park, clickable = true)
	private TextView vPark;
	@ViewItem(id = R.id.tab_discovery, clickable = true)
	private TextView vDiscovery;
	@ViewItem(id = R.id.tab_info, clickable = true)
	private TextView vInfo;
	@ViewItem(id = R.id.more, clickable = true)
	private TextView vMore;

	/** 标签id对应的fragment */
	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	private int currentTab;

	/**
	 * Registered in initUI and unregistered in onDestroy. Each action either reloads data, whose
	 * result comes back through onDataResponse, or recounts the badge.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case Consts.Action.RELOAD_FEIBI:
				new FeibiDataProvider(MainActivity.this).getFeibi(spu.getMobile(), MainActivity.this);
				break;
			case Consts.Action.RELOAD_MEDAL_INFO:
				new MedalDataProvider(MainActivity.this).getMedalInfo(spu.getMobile(), MainActivity.this);
				break;
			case Consts.Action.REFRESH_RED_PACKAGE_NEW_TIPS:
				refreshTrafficRedPackageTips();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the layout before super.onCreate, in the same order WebViewHolderAcitvity uses.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		self = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.Action.RELOAD_FEIBI);
		filter.addAction(Consts.Action.RELOAD_MEDAL_INFO);
		filter.addAction(Consts.Action.REFRESH_RED_PACKAGE_NEW_TIPS);
		registerReceiver(receiver, filter);
		// 广告：游戏页广告条（类型1）、缤纷活动（1001）和来电广告，缓存后由各页面读取
		AdsInfoDataProvider adsInfoDataProvider = new AdsInfoDataProvider(this);
		// onDataResponse handles only the feibi and medal keys, so these results need nothing
		// there.
		adsInfoDataProvider.getAdInfos(new int[] { 1, 1001 }, this);
		adsInfoDataProvider.getCallingAdInfo(this);
		// 勋章：首页和红包中心的勋章栏读取缓存
		new MedalDataProvider(this).getMedalInfo(spu.getMobile(), this);
		// Without the extra, the homepage tab is shown.
		switchTag(getIntent().getIntExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see these newer extras.
		setIntent(intent);
		switchTag(intent.getIntExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshTrafficRedPackageTips();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Cleared only when it still points here, because a newer instance may already have
		// replaced it.
		if (self == this) {
			self = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more) {
			showMoreDialog();
		} else {
			switchTag(v.getId());
		}
	}

	/**
	 * 切换标签，流量红包标签打开红包中心
	 */
	public void switchTag(int tabViewId) {
		// The red-package id opens a separate activity and leaves the current tab and its
		// selection unchanged.
		if (tabViewId == R.id.traffic_red_package) {
			startActivity(new Intent(this, TrafficRedPackageActivity.class));
			return;
		}
		// The first tap on tab_game creates and adds a GameFragment and hides every cached
		// fragment. A later tap finds it in the map, hides the others and shows it.
		Fragment fragment = fragments.get(tabViewId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment == null) {
			fragment = newTabFragment(tabViewId);
			fragments.put(tabViewId, fragment);
			transaction.add(R.id.main_content, fragment);
		}
		for (Fragment other : fragments.values()) {
			if (other != fragment) {
				transaction.hide(other);
			}
		}
		transaction.show(fragment).commitAllowingStateLoss();
		// Runs the transaction now so the fragment's view exists when this method returns;
		// switchToDownload reads that view right away.
		getSupportFragmentManager().executePendingTransactions();
		// A currentTab of 0 means no tab has been selected yet.
		if (currentTab != 0) {
			findViewById(currentTab).setSelected(false);
		}
		currentTab = tabViewId;
		findViewById(currentTab).setSelected(true);
	}

	private Fragment newTabFragment(int tabViewId) {
		switch (tabViewId) {
		case R.id.tab_download:
			return new DownloadFragment();
		case R.id.tab_game:
			return new GameFragment();
		case R.id.tab_park:
			return new TrafficParkFragment();
		case R.id.tab_discovery:
			return new DiscoveryFragment();
		case R.id.tab_info:
			return new InfoFragment();
		// Any other id, including homepage, gives the home fragment.
		default:
			return new HomepageFragment();
		}
	}

	/**
	 * 切换到下载标签的应用或游戏页
	 */
	public void switchToDownload(int tabId) {
		switchTag(R.id.tab_download);
		final Bundle bundle = new Bundle();
		bundle.putInt(Consts.ParamKey.TAB, tabId);
		// The download fragment exists here because switchTag has just created or shown it.
		final OnFragmentVisible download = (OnFragmentVisible) fragments.get(R.id.tab_download);
		ViewPager pager = (ViewPager) ((Fragment) download).getView().findViewById(R.id.pager);
		if (pager.getAdapter() != null) {
			download.onVisible(bundle);
			return;
		}
		// 新建的下载页在应用列表到达后才有分页，并切回应用页：分页建好后再切换
		pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
			@Override
			public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
				// Removing itself first means the switch happens only once, on the first adapter
				// that is set.
				viewPager.removeOnAdapterChangeListener(this);
				download.onVisible(bundle);
			}
		});
	}

	/**
	 * 刷新流量红包标签上的新消息数
	 */
	public void refreshTrafficRedPackageTips() {
		int newCount = 0;
		// Sums the counts over all red-package types: counts of 3 and 4 show 7, a total of 120
		// shows n, and a total of 0 hides the badge.
		for (int count : LittleOneApplication.trafficRedPackageNewMap.values()) {
			newCount += count;
		}
		vTrafficRedPackageTips.setText(String.valueOf((newCount > 99) ? "n" : newCount));
		vTrafficRedPackageTips.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 更多：标签之外的页面
	 */
	private void showMoreDialog() {
		// names and pages are parallel arrays, and the tapped index picks the activity to open.
		final String[] names = { "我的消息", "百度搜索", "飞币红包", "缤纷活动", "飞币说明", "系统设置" };
		final Class<?>[] pages = { MyMessageActivity.class, BaiduSearchActivity.class, FlyRedEnvelopActivity.class,
				EventActivity.class, FeibiDescriptionActivity.class, SystemSettingActivity.class };
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MainActivity.this, pages[which]));
			}
		}).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		if (result != 1) {
			return;
		}
		switch (dataKey) {
		case FeibiDataProvider.DATA_KEY_GET_FEIBI:
			// 飞币接口只广播新值，由这里保存；空响应（-3）没有值
			if (((Result<Integer>) data).result == 1) {
				spu.setIntegral(((Result<Integer>) data).data);
			}
			break;
		case MedalDataProvider.DATA_KEY_GET_MEDAL_INFO:
			// 勋章已缓存，通知界面刷新
			sendBroadcast(new Intent(Consts.Action.REFRESH_MEDAL_INFO));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed, to show the exit dialog; repeats from a held key
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new ExitUtil(this).showExitDialog(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

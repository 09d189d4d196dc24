/*
 * Hosts a three-page pager of traffic red package screens (product purchase, the user's red
 * packages and traffic codes) with tab views kept in step with the page, plus a medal bar fed by
 * cached medal data and remote config values. initUI builds the pager, fires three data requests
 * through the provider and picks the starting tab; each reply arrives in onDataResponse, which
 * hands its list to the matching fragment. The starting tab and an optional sub-tab index come
 * from intent extras or from onVisible arguments and go through switchTab. A receiver registered
 * in initUI and removed in onDestroy re-reads the cached medals when REFRESH_MEDAL_INFO is
 * broadcast.
 */
package com.mellerex.act.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBasePagerAdapter;
import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.OnFragmentVisible;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.mellerex.act.R;
import com.mellerex.act.bean.MedalInfo;
import com.mellerex.act.bean.TrafficCode;
import com.mellerex.act.bean.TrafficProduct;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;
import com.mellerex.act.utils.ShareHelpUtil;
import com.mellerex.act.view.MarqueeTextView;
import com.mellerex.act.view.ShareMedalPageDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流量红包
 *
 */

public class TrafficRedPackageActivity extends BaseActionBarActivity implements
		OnFragmentVisible, View.OnClickListener {
	@ViewItem(id = R.id.pager)
	private ViewPager pager;
	@ViewItem(clickable = true, clickMethod = "switchTab", id = R.id.buy)
	private View vBuy;
	@ViewItem(clickable = true, clickMethod = "switchTab", id = R.id.my)
	private View vMy;
	@ViewItem(clickable = true, clickMethod = "switchTab", id = R.id.code)
	private View vCode;
	@ViewItem(id = R.id.hint)
	private MarqueeTextView vHint;
	@ViewItem(clickable = true, id = R.id.medal_bar_switch)
	private View vMedalBarSwitch;
	@ViewItem(id = R.id.medal_bar)
	private View vMedalBar;
	@ViewItem(clickable = true, id = R.id.large_medal_bar)
	private View vLargeMedalBar;
	@ViewItem(clickable = true, id = R.id.mini_medal_bar)
	private View vMiniMedalBar;
	@ViewItem(id = R.id.medal_tips)
	private MarqueeTextView vMedalTips;

	@ViewItem(id = R.id.medal_buy_status)
	private View vMedalBuyStatus;
	@ViewItem(clickable = true, id = R.id.medal_buy_function)
	private TextView vMedalBuyFunction;
	@ViewItem(id = R.id.medal_half_status)
	private View vMedalHalfStatus;
	@ViewItem(clickable = true, id = R.id.medal_half_function)
	private TextView vMedalHalfFunction;
	@ViewItem(id = R.id.medal_all_status)
	private View vMedalAllStatus;
	@ViewItem(clickable = true, id = R.id.medal_all_function)
	private TextView vMedalAllFunction;

	@ViewItem(clickable = true, id = R.id.detail_desc)
	private View vDetailDesc;

	/**
	 * The three pages are created up front; the order they are added to the adapter fixes pager
	 * positions 0, 1 and 2, which switchTab and the page change listener both rely on.
	 */
	private TrafficProductListFragment trafficProductListFragment = new TrafficProductListFragment();
	private TrafficRedPackageListFragment trafficRedPackageListFragment = new TrafficRedPackageListFragment();
	private TrafficCodeFragment trafficCodeFragment = new TrafficCodeFragment();

	private MellerexBasePagerAdapter pagerAdapter;
	private TrafficRedPackageDataProvider trafficRedPackageDataProvider;

	private Receiver receiver = new Receiver();
	private ShareHelpUtil shareHelpUtil;
	/**
	 * Last list read from the cache by refreshMedalInfo.
	 */
	private ArrayList<MedalInfo> medalInfoList;

	// 选中Item的位置
	private int selectedItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_traffic_red_package);
	}

	@Override
	public void initUI() {
		// The buy tab is the default unless the intent names another fragment; selectedItem is
		// reset to -1 so no sub-tab opens unless the SELECTED_ITEM extra is present.
		String fragment = TrafficProductListFragment.class.getSimpleName();
		selectedItem = -1;

		// 获取fragment名称和要跳转的tab
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(Consts.ParamKey.FRAGMENT)) {
				fragment = getIntent().getExtras().getString(Consts.ParamKey.FRAGMENT);
			}
			if (getIntent().getExtras().containsKey(Consts.ParamKey.SELECTED_ITEM)) {
				selectedItem = getIntent().getExtras().getInt(Consts.ParamKey.SELECTED_ITEM);
			}
		}
		Log.d(TAG, "fragment=" + fragment + " selectedItem=" + selectedItem);

		pagerAdapter = new MellerexBasePagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(trafficProductListFragment);
		pagerAdapter.addFragment(trafficRedPackageListFragment);
		pagerAdapter.addFragment(trafficCodeFragment);
		pager.setAdapter(pagerAdapter);
		// Setting the limit to the page count (3) keeps every fragment alive off screen, so data
		// replies and the delayed sub-tab switch can reach a page the user is not looking at.
		pager.setOffscreenPageLimit(pagerAdapter.getCount());

		// Boolean.parseBoolean yields true only for the text "true" in any case, so a missing or
		// other config value hides the medal bar.
		vMedalBar
				.setVisibility(Boolean.parseBoolean(OnlineConfigAgent
						.getInstance().getConfigParams(this,
								"is_show_medal")) ? View.VISIBLE
						: View.GONE);
		vMedalTips
				.setVisibility(!Utils.isEmpty(OnlineConfigAgent.getInstance()
						.getConfigParams(this, "medal_tips")) ? View.VISIBLE
						: View.GONE);
		vMedalTips.setText(OnlineConfigAgent.getInstance().getConfigParams(
				this, "medal_tips"));
		// Fills the medal buttons from the cache before any network reply arrives.
		refreshMedalInfo();

		trafficRedPackageDataProvider = new TrafficRedPackageDataProvider(this);
		// 初始化数据
		showProgressDialog();
		// All three lists are requested at once for the user's mobile number; each reply comes
		// back through onDataResponse or onError, keyed by its data key.
		trafficRedPackageDataProvider.getTrafficProductList(spu.getMobile(),
				5, this);
		trafficRedPackageDataProvider.getTrafficRedPackageList(spu.getMobile(),
				this);
		trafficRedPackageDataProvider.getTrafficCodeList(spu.getMobile(), this);
		// 切换至初始fragment
		switchTab(fragment);
		// Keeps the tab highlight in step when the user swipes; the positions match the order
		// fragments were added to the adapter.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					vBuy.setSelected(true);
					vMy.setSelected(false);
					vCode.setSelected(false);
					break;
				case 1:
					vBuy.setSelected(false);
					vMy.setSelected(true);
					vCode.setSelected(false);
					break;
				case 2:
					vBuy.setSelected(false);
					vMy.setSelected(false);
					vCode.setSelected(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 跑马灯
		String hint = OnlineConfigAgent.getInstance().getConfigParams(this,
				"traffic_red_package_hint");
		// The marquee only scrolls while it holds focus, so the hint is focused as soon as it is
		// shown.
		if (!"".equals(hint)) {
			vHint.setText(hint);
			vHint.setVisibility(View.VISIBLE);
			vHint.requestFocus();
		}

		// Runs after the hint request, so when both have text the medal tips end up holding focus
		// and scrolling.
		if (vMedalTips.getText().length() > 0) {
			vMedalTips.requestFocus();
		}

		// 注册广播接收器
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction(Consts.Action.REFRESH_MEDAL_INFO);
		registerReceiver(receiver, myIntentFilter);

		shareHelpUtil = new ShareHelpUtil(this);
		shareHelpUtil.initSharePlats();

	}

	/**
	 * Holds the share dialog most recently shown from a medal button.
	 */
	private ShareMedalPageDialog shareMedalPageDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the mini bar behaves exactly like tapping the switch, expanding the medal bar.
		case R.id.mini_medal_bar:
			onClick(vMedalBarSwitch);
			break;
		case R.id.medal_buy_function:
		case R.id.medal_half_function:
		case R.id.medal_all_function:
			// The tag is the MedalInfo bound in refreshMedalInfo. actionType 1 opens the share
			// dialog, 2 jumps to the buy tab and 3 shows shareMessage in a dialog. Any other value,
			// or no tag while no medals are cached, does nothing.
			final MedalInfo medalInfo = (MedalInfo) v.getTag();
			switch (medalInfo == null ? 0 : medalInfo.actionType) {
			case 1:
				// The share button dismisses the dialog and passes the medal's share fields to
				// shareHelpUtil, with isAttain sent as "1" or "0"; cancel only dismisses.
				shareMedalPageDialog = ShareMedalPageDialog.newInstance(
						medalInfo, new ShareMedalPageDialog.OnClickListener() {

							@Override
							public void onClick(
									ShareMedalPageDialog dialogFragment,
									View view) {
								switch (view.getId()) {
								case R.id.share:
									dialogFragment.dismissAllowingStateLoss();
									shareHelpUtil
											.shareContent(
													medalInfo.shareTitle,
													medalInfo.icon,
													medalInfo.shareMessage,
													medalInfo.medalType,
													medalInfo.isAttain ? "1"
															: "0",
													medalInfo.shareUrl, null);
									break;
								case R.id.cancel:
									dialogFragment.dismissAllowingStateLoss();
									break;
								}
							}
						});
				shareMedalPageDialog.show(getSupportFragmentManager(),
						"shareMedalPageDialog");
				break;
			case 2:
				switchTab(vBuy);
				break;
			case 3:
				showMessageDialog("温馨提示", medalInfo.shareMessage, "确定",
						R.color.dialog_confirm, null);
				break;
			}
			break;
		case R.id.detail_desc:
			Intent intent = new Intent(this, WebViewHolderAcitvity.class);
			intent.putExtra(Consts.ParamKey.URL, "http://m.operator-portal.example/MasterSP-Wap/act/frb/explain.html");
			startActivity(intent);
			break;
		case R.id.medal_bar_switch:
			// The switch state is read before it is flipped at the end. When it is not selected,
			// the mini bar appears and the large bar, detail link and tips are hidden, then the
			// switch becomes selected; the next tap reverses all of this, and the tips return only
			// if the medal_tips config text is non-empty.
			vMiniMedalBar
					.setVisibility(vMedalBarSwitch.isSelected() ? View.GONE
							: View.VISIBLE);
			vLargeMedalBar.setVisibility(vMedalBarSwitch.isSelected() ? View.VISIBLE
					: View.GONE);
			vDetailDesc.setVisibility(vMedalBarSwitch.isSelected() ? View.VISIBLE
					: View.GONE);
			vMedalTips
					.setVisibility(vMedalBarSwitch.isSelected()
							&& !Utils
									.isEmpty(OnlineConfigAgent
											.getInstance()
											.getConfigParams(
													this,
													"medal_tips")) ? View.VISIBLE
							: View.GONE);
			vMedalBarSwitch.setSelected(!vMedalBarSwitch.isSelected());
			break;
		}
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		// Routes each reply by its data key; a result of 1 carries data, and any other result
		// shows the no-data toast.
		switch (dataKey) {
		case TrafficRedPackageDataProvider.DATA_KEY_GET_TRAFFIC_PRODUCT_LIST:
			switch (result) {
			case 1:
				Result<List<TrafficProduct>> trafficProductResult = (Result<List<TrafficProduct>>) data;
				// The matching fragment receives the new list, and notifyDataSetChanged lets the
				// adapter redraw its pages.
				if (trafficProductListFragment == null) {
					trafficProductListFragment = new TrafficProductListFragment(
							trafficProductResult.data);
					pagerAdapter.addFragment(trafficProductListFragment);
				} else {
					trafficProductListFragment
							.setTrafficProductList(trafficProductResult.data);
				}
				pagerAdapter.notifyDataSetChanged();
				break;
			default:
				showToast("暂无数据。");
			}
			break;
		case TrafficRedPackageDataProvider.DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST:
			switch (result) {
			case 1:
				Result<Map<String, List<TrafficRedPackage>>> trafficRedPackageResult = (Result<Map<String, List<TrafficRedPackage>>>) data;
				if (trafficRedPackageListFragment == null) {
					trafficRedPackageListFragment = new TrafficRedPackageListFragment(
							trafficRedPackageResult.data);
					pagerAdapter.addFragment(trafficRedPackageListFragment);
				} else {
					trafficRedPackageListFragment
							.setTrafficRedPackageMap(trafficRedPackageResult.data);
				}
				pagerAdapter.notifyDataSetChanged();
				break;
			default:
				showToast("暂无数据。");
			}
			break;
		case TrafficRedPackageDataProvider.DATA_KEY_GET_TRAFFIC_CODE_LIST:
			switch (result) {
			case 1:
				Result<List<TrafficCode>> trafficCodeResult = (Result<List<TrafficCode>>) data;
				if (trafficCodeFragment == null) {
					trafficCodeFragment = new TrafficCodeFragment(
							trafficCodeResult.data);
					pagerAdapter.addFragment(trafficCodeFragment);
				} else {
					trafficCodeFragment.setTrafficCodes(trafficCodeResult.data);
				}
				pagerAdapter.notifyDataSetChanged();
				break;
			default:
				showToast("暂无数据。");
			}
			break;
		}
		// Runs after every reply, so the progress dialog closes on whichever of the three requests
		// answers first.
		dismissProgressDialog();
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		// Any failed request closes the progress dialog and shows a failure dialog whose button
		// only dismisses it.
		dismissProgressDialog();
		showMessageDialog("温馨提示", "数据加载失败，请稍后再试。", "确定", R.color.dialog_confirm,
				new MessageDialogFragment.Button1ClickListener() {
					@Override
					public void onClick(MessageDialogFragment dialog) {
						dialog.dismissAllowingStateLoss();
					}
				});
	}

	/**
	 * 切换到指定标签
	 *
	 * @param fragment
	 */
	private void switchTab(String fragment) {
		// Maps fragment names to tab views; any name that matches no case falls back to the buy
		// tab.
		switch (fragment) {
		case "TrafficRedPackageListFragment":
			switchTab(vMy);
			return;
		case "TrafficRedPackageCodeFragment":
			switchTab(vCode);
			return;
		case "TrafficProductListFragment":
			switchTab(vBuy);
			return;
		}
		switchTab(vBuy);
	}

	/**
	 * 切换到指定标签
	 *
	 * @param v
	 */
	private void switchTab(View v) {
		// Tab clicks arrive here through the clickMethod binding, so clicks and the name-based
		// path share the id-based switch.
		switchTab(v.getId());
	}

	/**
	 * 切换到指定标签
	 *
	 * @param id
	 */
	private void switchTab(int id) {
		// Clearing all three first leaves at most one tab selected, and none if the target
		// fragment is missing.
		vBuy.setSelected(false);
		vMy.setSelected(false);
		vCode.setSelected(false);
		switch (id) {
		case R.id.buy:
			if (trafficProductListFragment == null) {
				showToast("数据加载中，请稍候。");
			} else {
				pager.setCurrentItem(0);
				vBuy.setSelected(true);
			}
			break;
		case R.id.my:
			if (trafficRedPackageListFragment == null) {
				showToast("数据加载中，请稍候。");
			} else {
				pager.setCurrentItem(1);
				vMy.setSelected(true);
				// selectedItem >= 0 means a sub-tab was requested by the intent or by onVisible.
				// The handler fires after 200 ms, checks again every 100 ms until the fragment is
				// added (while the screen lives), and then opens the sub-tab. Resetting the value
				// to -1 stops later tab switches from applying it again.
				if (selectedItem >= 0) {
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 等待fragment初始化
							if (!trafficRedPackageListFragment.isAdded()) {
								if (!isDestroyed()) {
									sendEmptyMessageDelayed(0, 100);
								}
								return;
							}
							trafficRedPackageListFragment
									.changeTab(selectedItem);
							selectedItem = -1;
						}
					}.sendEmptyMessageDelayed(0, 200);
				}
			}
			break;
		case R.id.code:
			if (trafficCodeFragment == null) {
				showToast("数据加载中，请稍候。");
			} else {
				pager.setCurrentItem(2);
				vCode.setSelected(true);
			}
			break;
		}
	}

	/**
	 * 刷新我的流量红包列表
	 */
	public void refreshMyTrafficRedPackage() {
		// Re-requests only the red package list; the reply updates the page through onDataResponse
		// as on first load, but without a progress dialog.
		trafficRedPackageDataProvider.getTrafficRedPackageList(spu.getMobile(),
				this);
	}

	/**
	 * 刷新流量商品列表
	 */
	public void refreshTrafficProduct() {
		// Re-requests the product list with the same arguments as initUI; the reply goes through
		// onDataResponse.
		trafficRedPackageDataProvider.getTrafficProductList(spu.getMobile(),
				5, this);
	}

	/**
	 * 刷新我的流量码
	 */
	public void refreshTrafficCode() {
		// Re-requests the traffic code list; the reply goes through onDataResponse.
		trafficRedPackageDataProvider.getTrafficCodeList(spu.getMobile(), this);
	}

	@Override
	public void onVisible(Bundle... args) {
		// 使跑马灯滚动
		if (vHint != null) {
			vHint.requestFocus();
		}

		// 设置要跳转的faragment
		if (args != null && args.length > 0) {
			String fragment = TrafficProductListFragment.class.getSimpleName();
			if (args[0] != null) {
				fragment = args[0].getString(Consts.ParamKey.FRAGMENT);
				selectedItem = args[0].getInt(Consts.ParamKey.SELECTED_ITEM);
			}
			if (pager != null)
				// 切换至初始fragment
				switchTab(fragment);
		}
	}

	private void refreshMedalInfo() {
		// Medal types 11, 12 and 13 each drive one status view and one function button; the
		// MedalInfo is stored as the button's tag for onClick to read, and other types are
		// ignored. An empty cache leaves the buttons and their tags unchanged.
		medalInfoList = (ArrayList<MedalInfo>) aCache
				.getAsObject(Consts.ParamKey.MEDAL_INFO_LIST);
		if (medalInfoList != null)
			for (MedalInfo medalInfo : medalInfoList) {
				switch (medalInfo.medalType) {
				case 11:
					vMedalBuyStatus.setSelected(medalInfo.isAttain);
					vMedalBuyFunction
							.setText(medalInfo.isAttain ? "去炫耀" : "继续买");
					vMedalBuyFunction.setTag(medalInfo);
					break;
				case 12:
					vMedalHalfStatus.setSelected(medalInfo.isAttain);
					vMedalHalfFunction
							.setText(medalInfo.isAttain ? "去炫耀" : "找朋友帮忙");
					vMedalHalfFunction.setTag(medalInfo);
					break;
				case 13:
					vMedalAllStatus.setSelected(medalInfo.isAttain);
					vMedalAllFunction
							.setText(medalInfo.isAttain ? "去炫耀" : "找朋友帮忙");
					vMedalAllFunction.setTag(medalInfo);
					break;
				default:
					break;
				}
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.traffic_red_package, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentHelp;
		switch (item.getItemId()) {
		case R.id.description:
			intentHelp = new Intent(TrafficRedPackageActivity.this,
					WebViewHolderAcitvity.class);
			intentHelp.putExtra(Consts.ParamKey.URL, "http://m.operator-portal.example/MasterSP-Wap/act/redBag/help.html");
			intentHelp.putExtra("title", "流量红包用户手册");
			startActivity(intentHelp);
			break;
		}
		// The selected item is always passed on to the superclass after any handling here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the fragment of the page currently shown, so a fragment that started
		// an activity gets its result only if its page is still current.
		pagerAdapter.getItem(pager.getCurrentItem()).onActivityResult(
				requestCode, resultCode, data);
	}

	/**
	 * 广播接收器用于接收各种广播消息
	 *
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only REFRESH_MEDAL_INFO is registered and handled.
			switch (intent.getAction()) {
			case Consts.Action.REFRESH_MEDAL_INFO:
				refreshMedalInfo();
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy releases the receiver registered in initUI.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

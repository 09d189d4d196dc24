/*
 * Drives the home screen: the user's masked mobile number, feibi and gift counts, data-flow usage,
 * a featured data package, up to two top apps and two top games, medal status and a daily sign-in
 * button. initUI first fills views from locally stored values, then creates the data providers and
 * asks them for fresh data. Answers arrive through onDataResponse/onError or through per-call
 * listeners, and those rewrite the views. A receiver registered in initUI and removed in onDestroy
 * lets other screens trigger a data-flow reload, a medal refresh or a feibi update, while the
 * isSigned and llMarketItem fields decide what the sign and order clicks do.
 */
package com.mellerex.act.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.bean.LLMarketItem;
import com.mellerex.act.bean.MedalInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AppsDataProvider;
import com.mellerex.act.data.provider.DataFlowDataProvider;
import com.mellerex.act.data.provider.LLMarketDataProvider;
import com.mellerex.act.data.provider.SignDataProvider;
import com.mellerex.act.data.provider.UserClickDataProvider;
import com.mellerex.act.utils.MacUtil;
import com.mellerex.act.view.DataFlowProgressBar;
import com.mellerex.act.view.GiftExchangeDialog;
import com.mellerex.act.view.LLMarketOrderDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends BaseFragment implements View.OnClickListener {

	@ViewItem(id = R.id.mobile)
	private TextView mobile;

	@ViewItem(id = R.id.feibi_count, clickable = true)
	private TextView feibiCount;

	@ViewItem(id = R.id.gift_count, clickable = true)
	private TextView giftCount;

	@ViewItem(id = R.id.data_flow_total)
	private TextView dataFlowTotal;

	@ViewItem(id = R.id.data_flow_used)
	private TextView dataFlowUsed;

	/**
	 * Shows used data as a percentage of total; refreshDataFlow sets it, and onError forces it to
	 * 100.
	 */
	@ViewItem(id = R.id.data_flow_progress, clickable = true)
	private DataFlowProgressBar dataFlowProgress;

	@ViewItem(id = R.id.more_data_flow_package, clickable = true)
	private View moreDataFlowPackage;

	@ViewItem(id = R.id.data_package_name)
	private TextView dataPackageName;

	@ViewItem(id = R.id.data_package_desc)
	private TextView dataPackageDesc;

	@ViewItem(id = R.id.order, clickable = true)
	private View order;

	// --------------------流量红包活动入口--------------------
	@ViewItem(id = R.id.activite_traffic_red_package, clickable = true)
	private View vActivityTrafficRedPackage;

	@ViewItem(id = R.id.activite_traffic_gift, clickable = true)
	private View vActivityTrafficGift;

	// --------------------应用专区--------------------
	@ViewItem(id = R.id.more_apps, clickable = true)
	private View moreApps;

	@ViewItem(id = R.id.more_games, clickable = true)
	private View moreGames;

	// --------------------应用专区应用1--------------------
	@ViewItem(id = R.id.app1, clickable = true)
	private View app1;

	@ViewItem(id = R.id.app1_icon)
	private ImageView app1Icon;

	@ViewItem(id = R.id.app1_name)
	private TextView app1Name;

	@ViewItem(id = R.id.app1_feibi)
	private TextView app1Feibi;

	// --------------------应用专区应用2--------------------
	@ViewItem(id = R.id.app2, clickable = true)
	private View app2;

	@ViewItem(id = R.id.app2_icon)
	private ImageView app2Icon;

	@ViewItem(id = R.id.app2_name)
	private TextView app2Name;

	@ViewItem(id = R.id.app2_feibi)
	private TextView app2Feibi;

	// --------------------应用专区游戏1--------------------
	@ViewItem(id = R.id.game1, clickable = true)
	private View game1;

	@ViewItem(id = R.id.game1_icon)
	private ImageView game1Icon;

	@ViewItem(id = R.id.game1_name)
	private TextView game1Name;

	@ViewItem(id = R.id.game1_feibi)
	private TextView game1Feibi;

	// --------------------应用专区游戏2--------------------
	@ViewItem(id = R.id.game2, clickable = true)
	private View game2;

	@ViewItem(id = R.id.game2_icon)
	private ImageView game2Icon;

	@ViewItem(id = R.id.game2_name)
	private TextView game2Name;

	@ViewItem(id = R.id.game2_feibi)
	private TextView game2Feibi;

	// --------------------荣誉勋章--------------------
	@ViewItem(id = R.id.medal_bar)
	private View medalBar;

	@ViewItem(id = R.id.medal_buy_large, clickable = true)
	private View medalBuyLarge;

	@ViewItem(id = R.id.medal_half_large, clickable = true)
	private View medalHalfLarge;

	@ViewItem(id = R.id.medal_all_large, clickable = true)
	private View medalAllLarge;

	/**
	 * Selected state mirrors whether medal type 11 is attained; the half and all status views do
	 * the same for types 12 and 13.
	 */
	@ViewItem(id = R.id.medal_buy_status)
	private View medalBuyStatus;

	@ViewItem(id = R.id.medal_half_status)
	private View medalHalfStatus;

	@ViewItem(id = R.id.medal_all_status)
	private View medalAllStatus;

	// --------------------签到--------------------
	@ViewItem(id = R.id.sign, clickable = true)
	private ImageButton vSign;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Top items with cateId 5 from the app-list response; only the first two reach the screen, and
	 * gameList holds cateId 7 the same way.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private List<AppInfo> gameList = new ArrayList<AppInfo>();

	private Receiver receiver = new Receiver();

	private SignDataProvider signDataProvider;
	/**
	 * Set by loadSignMsg and by a successful sign(); onClick uses it to choose between opening
	 * SignActivity and signing.
	 */
	private boolean isSigned;

	private LLMarketDataProvider llMarketDataProvider;
	/**
	 * Stays null until loadLLMarket answers, and order() reads its name and integral, so the order
	 * click checks it first.
	 */
	private LLMarketItem llMarketItem;

	// --------------------数据provider--------------------
	private DataFlowDataProvider dataFlowDataProvider;
	private AppsDataProvider appsDataProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_homepage, inflater, container,
				savedInstanceState);
	}

	@Override
	public void initUI() {
		mobile.setText(Utils.maskNumber(spu.getMobile(), 3, 6));
		feibiCount.setText(String.valueOf(spu.getIntegral()));
		giftCount.setText(String.valueOf(spu.getGiftCount()));
		// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
		// a missing parameter hides the medal bar.
		medalBar.setVisibility(Boolean.parseBoolean(OnlineConfigAgent
				.getInstance().getConfigParams(getActivity(),
						"is_show_medal")) ? View.VISIBLE : View.GONE);
		// Stored values are shown at once, before the providers exist, so the screen is filled
		// while the network calls below are pending.
		refreshDataFlow();
		refreshMedalInfo();

		dataFlowDataProvider = new DataFlowDataProvider(getActivity());
		appsDataProvider = new AppsDataProvider(getActivity());

		// The answer comes back to this fragment's onDataResponse or onError under
		// DATA_KEY_GET_DATA_FLOW_INFO.
		dataFlowDataProvider.getDataFlowInfo(spu.getMobile(), this,
				"initUI");
		appsDataProvider.getAppList(0, this);

		signDataProvider = new SignDataProvider(getActivity());
		llMarketDataProvider = new LLMarketDataProvider(getActivity());
		// signDataProvider must exist before onResume calls loadSignMsg, which is why it is
		// created here.
		loadLLMarket();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.Action.REFRESH_FEIBI);
		filter.addAction(Consts.Action.RELOAD_DATA_FLOW);
		filter.addAction(Consts.Action.REFRESH_MEDAL_INFO);
		// Registered on the activity, so onDestroy must unregister it on the same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Result code 1 carries an Object[] whose first element is the signed flag; it sets isSigned
	 * and swaps the button image, and any other code leaves both unchanged.
	 */
	private void loadSignMsg() {
		signDataProvider.signMsg(new IDataListener<Result<Object>>() {
			@Override
			public void onError(String dataKey, Throwable e) {
			}

			@Override
			public void onDataResponse(String dataKey, final int result,
					Result<Object> data) {
				switch (result) {
				case 1:
					Object[] resultArray = (Object[]) data.data;
					isSigned = (Boolean) resultArray[0];
					if (isSigned) {
						vSign.setImageResource(R.drawable.btn_sign_text2);
					} else {
						vSign.setImageResource(R.drawable.btn_sign_text);
					}
					break;
				}
			}

			@Override
			public void onProgress(String dataKey, String message, int operation, int progress) {
			}
		});
	}

	/**
	 * The response data is a Boolean: true marks the day signed, swaps the image and broadcasts
	 * RELOAD_FEIBI so listeners reload the feibi balance, and false shows the server's desc as a
	 * toast.
	 */
	private void sign() {
		signDataProvider.daySign2(new IDataListener<Result<Object>>() {
			@Override
			public void onError(String dataKey, Throwable e) {
			}

			@Override
			public void onDataResponse(String dataKey, final int result,
					Result<Object> data) {
				if ((Boolean) data.data) {
					isSigned = true;
					vSign.setImageResource(R.drawable.btn_sign_text2);
					getActivity().sendBroadcast(new Intent(
							Consts.Action.RELOAD_FEIBI));
				} else {
					showToast(data.desc);
				}
			}

			@Override
			public void onProgress(String dataKey, String message, int operation, int progress) {
			}
		});
	}

	/**
	 * On result 1, element 1 of the Object[] is a list of item groups, and the first item of the
	 * first group becomes the featured package shown on screen and used by order().
	 */
	private void loadLLMarket() {
		llMarketDataProvider
				.getLLMarketItemList(new IDataListener<Result<Object>>() {
					@Override
					public void onError(String dataKey, Throwable e) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onDataResponse(String dataKey, int result,
							Result<Object> data) {
						switch (result) {
						case 1:
							Object[] objects = (Object[]) data.data;
							List<List<LLMarketItem>> llMarketItemGroupList = (List<List<LLMarketItem>>) objects[1];
							llMarketItem = llMarketItemGroupList.get(0).get(0);
							dataPackageName.setText(llMarketItem.name);
							dataPackageDesc.setText("订购可获"
									+ llMarketItem.integral + "飞币");
							break;
						}
					}

					@Override
					public void onProgress(String dataKey, String message, int operation, int progress) {
					}
				});
	}

	/**
	 * The continue button starts gray and only the radio listener turns it blue; pressing it with
	 * no radio checked shows a toast and keeps the dialog open.
	 */
	private void order() {
		String title = "流量包订购";
		String message = "您将订购" + llMarketItem.name + "点击继续将确认订购并扣费。";
		String rightTopMessage = "+" + llMarketItem.integral;
		LLMarketOrderDialog.Button2ClickListener button2ClickListener = new LLMarketOrderDialog.Button2ClickListener() {
			@Override
			public void onClick(LLMarketOrderDialog dialogFragment) {
				int checkedId = dialogFragment.vRadioGroup
						.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when no button in the group is checked.
				if (checkedId == -1) {
					showToast("请先勾选生效类型");
				} else {
					// 1: take effect now, 3: take effect next month
					int effectType = 1;
					if (checkedId == R.id.rb_now) {
						effectType = 1;
					} else if (checkedId == R.id.rb_next) {
						effectType = 3;
					}

					// The dialog is dismissed right after the request is sent, not when it
					// answers; only result 1 shows the confirmation dialog, and errors are
					// ignored.
					llMarketDataProvider.order(llMarketItem, effectType,
							new IDataListener<Result<Object>>() {
								@Override
								public void onDataResponse(String dataKey,
										int result, Result<Object> data) {
									switch (result) {
									case 1:
										GiftExchangeDialog dialog = GiftExchangeDialog
												.newInstance(
														"流量包订购",
														"订购指令已发出，结果请查阅短信通知。",
														"+" + llMarketItem.integral,
														"确定",
														R.drawable.button_blue_bg,
														null);
										dialog.show(getFragmentManager(), "");
										break;
									}
								}

								@Override
								public void onError(String dataKey, Throwable e) {
								}

								@Override
								public void onProgress(String dataKey, String message, int operation, int progress) {
								}
							});
					dialogFragment.dismissAllowingStateLoss();
				}
			}
		};

		RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the llMarketOrderDialog field, which is assigned before show, so it is set
				// by the time the user can change a radio button.
				llMarketOrderDialog.vButton2
						.setBackgroundResource(R.drawable.button_blue_bg);
			}
		};

		llMarketOrderDialog = LLMarketOrderDialog.newInstance(title, message,
				rightTopMessage, "取消", R.drawable.button_gray_bg,
				null, "继续",
				R.drawable.button_gray_bg, button2ClickListener,
				onCheckedChangeListener);
		llMarketOrderDialog.show(getFragmentManager(), "LLMarketOrderDialog");
	}

	/**
	 * Kept in a field so the checked-change listener built inside order() can reach the dialog's
	 * second button.
	 */
	private LLMarketOrderDialog llMarketOrderDialog;

	@Override
	public void onResume() {
		// Runs on every return to this screen, so the feibi count and sign state are refreshed
		// even when changed elsewhere.
		super.onResume();
		feibiCount.setText(String.valueOf(spu.getIntegral()));
		loadSignMsg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activite_traffic_red_package:
			Intent intent = new Intent(getActivity(),
					TrafficRedPackageActivity.class);
			intent.putExtra(Consts.ParamKey.FRAGMENT,
					TrafficRedPackageListFragment.class.getSimpleName());
			intent.putExtra(Consts.ParamKey.SELECTED_ITEM, 0);
			startActivity(intent);
			break;
		case R.id.activite_traffic_gift:
			intent = new Intent(getActivity(),
					WebViewHolderAcitvity.class);
			// An exception while building the URL or generating the access token with
			// MacUtil.genMac is swallowed, so no activity starts.
			try {
				String url = "https://m.portal.example/MasterSP-Wap/redbag/givetask/flowGiftPC.do" + "?accessToken="
						+ MacUtil.genMac("YOUR_CHANNEL_ID|" + spu.getMobile(), "YOUR_MAC_KEY")
						+ "&qudaohao=YOUR_CHANNEL_ID&phoneNum=" + spu.getMobile();
				intent.putExtra(Consts.ParamKey.URL, url);
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.sign:
			// 签到日志上传
			new UserClickDataProvider(getActivity())
					.addClick(169);

			// After a sign, the same button opens the sign screen instead of signing again.
			if (isSigned) {
				startActivity(new Intent(getActivity(), SignActivity.class));
			} else {
				sign();
			}
			break;
		case R.id.gift_count:
			startActivity(new Intent(getActivity(), MyGiftActivity.class));
			break;
		case R.id.feibi_count:
			startActivity(new Intent(getActivity(), FeibiHistoryActivity.class));
			break;
		case R.id.data_flow_progress:
			startActivity(new Intent(getActivity(), TrafficStatsActivity.class));
			break;
		case R.id.more_data_flow_package:
			startActivity(new Intent(getActivity(), LLMarketActivity.class));
			break;
		case R.id.order:
			// Nothing to order until the package list has given llMarketItem.
			if (llMarketItem != null) {
				order();
			}
			break;
		case R.id.medal_buy_large:
		case R.id.medal_half_large:
		case R.id.medal_all_large:
			((MainActivity) getActivity()).switchTag(R.id.traffic_red_package);
			break;
		case R.id.more_apps:
			((MainActivity) getActivity()).switchToDownload(R.id.apps);
			break;
		case R.id.app1:
		case R.id.app2:
		case R.id.game1:
		case R.id.game2:
			intent = new Intent(getActivity(), AppDetailActivity.class);
			// The cast needs the Integer tag that loadAppAndGameData2UI sets in the same step that
			// makes the view visible.
			intent.putExtra(Consts.ParamKey.APP_ID, ((Integer) v.getTag()).intValue());
			startActivity(intent);
			break;
		case R.id.more_games:
			((MainActivity) getActivity()).switchToDownload(R.id.games);
			break;
		default:
			// Any other clickable view marked in the fields, such as medal_bar if clicked, shows a
			// "coming soon" toast.
			showToast("敬请期待");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		switch (dataKey) {
		case DataFlowDataProvider.DATA_KEY_GET_DATA_FLOW_INFO:
			try {
				// Rereads the totals from spu; the response object itself is not read here.
				refreshDataFlow();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;
		case AppsDataProvider.DATA_KEY_GET_APP_LIST:
			switch (result) {
			case 1:
				List<AppInfo> appInfos = ((Result<List<AppInfo>>) data).data;
				// Only isTop items are kept: cateId 5 goes to appList, 7 to gameList, and other
				// categories are dropped.
				for (AppInfo appInfo : appInfos) {
					if (appInfo.isTop) {
						switch (appInfo.cateId) {
						case 5:
							appList.add(appInfo);
							break;
						case 7:
							gameList.add(appInfo);
							break;
						}
					}
				}
				loadAppAndGameData2UI();
				break;
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		try {
			switch (dataKey) {
			case DataFlowDataProvider.DATA_KEY_GET_DATA_FLOW_INFO:
				// On failure the labels show 0 and the bar is filled to 100.
				dataFlowTotal.setText(getString(R.string.data_flow_total, 0));
				dataFlowUsed.setText(getString(R.string.data_flow_used, 0));
				dataFlowProgress.setProgress(100);
				break;
			}
		} catch (Exception e2) {
			Log.e(TAG, e2.getMessage(), e2);
		}
	}

	/**
	 * Fills at most two slots per list. With five apps, i=0 fills app1, i=1 fills app2, i=2
	 * matches no case and the i>1 check ends the loop; with one app, app2 keeps its layout
	 * visibility.
	 */
	private void loadAppAndGameData2UI() {
		for (int i = 0; i < appList.size(); i++) {
			AppInfo appInfo = appList.get(i);
			switch (i) {
			case 0:
				imageLoader.displayImage(appInfo.icon, app1Icon);
				app1Name.setText(appInfo.name);
				app1Feibi.setText("+" + appInfo.feibi);
				app1.setVisibility(View.VISIBLE);
				app1.setTag(appInfo.id);
				break;
			case 1:
				imageLoader.displayImage(appInfo.icon, app2Icon);
				app2Name.setText(appInfo.name);
				app2Feibi.setText("+" + appInfo.feibi);
				app2.setVisibility(View.VISIBLE);
				app2.setTag(appInfo.id);
				break;
			}
			if (i > 1) {
				break;
			}
		}
		for (int i = 0; i < gameList.size(); i++) {
			AppInfo appInfo = gameList.get(i);
			switch (i) {
			case 0:
				imageLoader.displayImage(appInfo.icon, game1Icon);
				game1Name.setText(appInfo.name);
				game1Feibi.setText("+" + appInfo.feibi);
				game1.setVisibility(View.VISIBLE);
				game1.setTag(appInfo.id);
				break;
			case 1:
				imageLoader.displayImage(appInfo.icon, game2Icon);
				game2Name.setText(appInfo.name);
				game2Feibi.setText("+" + appInfo.feibi);
				game2.setVisibility(View.VISIBLE);
				game2.setTag(appInfo.id);
				break;
			}
			if (i > 1) {
				break;
			}
		}
	}

	/**
	 * Reads the medal list from aCache; when nothing is cached the status views keep their current
	 * selection, and medal types other than 11, 12 and 13 are skipped.
	 */
	private void refreshMedalInfo() {
		@SuppressWarnings("unchecked")
		ArrayList<MedalInfo> medalInfoList = (ArrayList<MedalInfo>) aCache.getAsObject(Consts.ParamKey.MEDAL_INFO_LIST);
		if (medalInfoList != null) {
			for (MedalInfo medalInfo : medalInfoList) {
				switch (medalInfo.medalType) {
				case 11:
					medalBuyStatus.setSelected(medalInfo.isAttain);
					break;
				case 12:
					medalHalfStatus.setSelected(medalInfo.isAttain);
					break;
				case 13:
					medalAllStatus.setSelected(medalInfo.isAttain);
					break;
				}
			}
		}
	}

	private void refreshDataFlow() {
		dataFlowTotal.setText(getString(
				R.string.data_flow_total,
				Utils.formatNumber(spu.getTotalDataFlow(),
						"0")));
		dataFlowUsed.setText(getString(
				R.string.data_flow_used,
				Utils.formatNumber(spu.getUsedDataFlow(),
						"0")));
		// Progress stays 0 when total is 0 or less, so the division below never runs on a zero
		// total.
		int progress = 0;
		if (spu.getTotalDataFlow() > 0) {
			// Used over total, times 100, then cut to an int by the cast.
			progress = (int) (spu.getUsedDataFlow()
					/ spu.getTotalDataFlow() * 100);
		}
		dataFlowProgress.setProgress(progress);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Inner class so it can update this fragment's views and reuse dataFlowDataProvider directly.
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case Consts.Action.RELOAD_DATA_FLOW:
				// The reload goes back through onDataResponse, which then redraws the data-flow
				// views.
				dataFlowDataProvider.getDataFlowInfo(spu.getMobile(),
						HomepageFragment.this, "onReceive");
				break;
			case Consts.Action.REFRESH_MEDAL_INFO:
				refreshMedalInfo();
				break;
			case Consts.Action.REFRESH_FEIBI:
				// If the broadcast carries no FEIBI extra, the stored integral is shown instead.
				int feibi = intent.getIntExtra(Consts.ParamKey.FEIBI, spu.getIntegral());
				feibiCount.setText(String.valueOf(feibi));
				break;
			}
		}
	}
}

/*
 * Shows the user's traffic red packages in seven tabs, lets the user act on a single package
 * through dialogs, and reports what the server replies. A tab click stores the tab view's
 * comma-separated tag in curTag. displayData then merges the map's lists for those keys into the
 * adapter. A row click picks a dialog by the package's state and type. The chosen button calls
 * TrafficRedPackageDataProvider with this fragment as the callback, so each reply arrives in
 * onDataResponse or onError under the provider's data key. New-item badges are read from the
 * shared LittleOneApplication.trafficRedPackageNewMap.
 */
package com.mellerex.act.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.framework.android.view.NoScrollListView;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.TrafficRedPackageListAdapter;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;
import com.mellerex.act.utils.ShareHelpUtil;
import com.mellerex.act.view.BoughtTrafficRedPackageDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 流量红包的所有页
 */
public class TrafficRedPackageListFragment extends BaseFragment<Result<String>> implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	@ViewItem(id = R.id.scroll_view)
	private ScrollView vScrollView;
	@ViewItem(id = R.id.tips)
	private TextView vTips;
	@ViewItem(id = R.id.list, itemClickable = true)
	private NoScrollListView vList;
	@ViewItem(id = R.id.horizontal_scroll_view)
	private HorizontalScrollView vHorizontalScrollView;
	@ViewItem(id = R.id.bought_tips)
	private TextView vBoughtTips;
	@ViewItem(id = R.id.published_tips)
	private TextView vPublishedTips;
	@ViewItem(id = R.id.grabbed_tips)
	private TextView vGrabbedTips;
	@ViewItem(id = R.id.activated_tips)
	private TextView vActivatedTips;
	@ViewItem(id = R.id.presented_tips)
	private TextView vPresentedTips;
	@ViewItem(id = R.id.received_tips)
	private TextView vReceivedTips;
	@ViewItem(id = R.id.redeemed_tips)
	private TextView vRedeemedTips;
	@ViewItem(id = R.id.rule, clickable = true)
	private TextView vRule;
	@ViewItem(clickable = true, id = R.id.bought)
	private View vBought;
	@ViewItem(clickable = true, id = R.id.published)
	private View vPublished;
	@ViewItem(clickable = true, id = R.id.grabbed)
	private View vGrabbed;
	@ViewItem(clickable = true, id = R.id.activated)
	private View vActivated;
	@ViewItem(clickable = true, id = R.id.presented)
	private View vPresented;
	@ViewItem(clickable = true, id = R.id.received)
	private View vReceived;
	@ViewItem(clickable = true, id = R.id.redeemed)
	private View vRedeemed;
	@ViewItem(clickable = true, id = R.id.right)
	private View vRight;
	@ViewItem(clickable = true, id = R.id.left)
	private View vLeft;

	/**
	 * Created in initUI. Every server request goes through it with this fragment as the listener,
	 * so each method that calls it needs initUI to have run.
	 */
	private TrafficRedPackageDataProvider trafficRedPackageDataProvider;

	private ShareHelpUtil shareUtil;
	private TrafficRedPackageListAdapter trafficRedPackageListAdapter;
	private final int REQUEST_CODE_PICK_PHONE_NUMBER = 1;
	/**
	 * The package the user is acting on. It is set on a row click or a publish click. Dialog
	 * buttons, the contact pick result and the publish share read it later, so a newer click
	 * replaces the package those later steps use.
	 */
	private TrafficRedPackage curOperatingTrafficRedPackage;
	/**
	 * Keys into trafficRedPackageMap for the selected tab, taken from the tab view's tag split on
	 * commas. It stays null until the first tab is selected.
	 */
	private String[] curTag;
	/** 规则描述收起 */
	private final int COLLAPSE_DESC = 1;
	/** 规则描述展开 */
	private final int EXPANS_DESC = 2;

	/**
	 * Lists keyed by the strings in the tab tags. A tag such as "x,y" shows the list under "x"
	 * followed by the list under "y".
	 */
	private Map<String, List<TrafficRedPackage>> trafficRedPackageMap = new HashMap<String, List<TrafficRedPackage>>();
	/**
	 * Reused buffer that displayData clears and refills on every call.
	 */
	private List<TrafficRedPackage> trafficRedPackages = new ArrayList<TrafficRedPackage>();

	public TrafficRedPackageListFragment() {
		super();
	}

	/**
	 * The system recreates fragments through the no-arg constructor, so a map passed here is not
	 * restored then. The fragment starts with the empty map until setTrafficRedPackageMap is
	 * called.
	 */
	public TrafficRedPackageListFragment(Map<String, List<TrafficRedPackage>> trafficRedPackageMap) {
		super();
		this.trafficRedPackageMap = trafficRedPackageMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_traffic_red_package_list, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		// The adapter must be set on the list before changeTab runs, because the tab click fills
		// it through displayData.
		shareUtil = new ShareHelpUtil(getActivity());
		shareUtil.initSharePlats();
		trafficRedPackageDataProvider = new TrafficRedPackageDataProvider(getActivity());
		trafficRedPackageListAdapter = new TrafficRedPackageListAdapter(getActivity(), this);
		vList.setAdapter(trafficRedPackageListAdapter);
		// The online config value is a plain integer. Numbers outside 0 to 6, and an empty or
		// other value (before the online config is fetched), fall back to the bought tab.
		int initialTab = -1;
		try {
			initialTab = Integer.parseInt(OnlineConfigAgent.getInstance().getConfigParams(getActivity(),
					"traffic_red_package_list_initial_tab"));
		} catch (NumberFormatException e) {
			// stays -1, the bought tab
		}
		changeTab(initialTab);
		// Rule text is HTML taken from the online config. The receiver registered below is removed
		// in onDestroy.
		vRule.setText(Html.fromHtml(OnlineConfigAgent.getInstance().getConfigParams(getActivity(),
				"traffic_red_package_rule_content")));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Consts.Action.REFRESH_RED_PACKAGE_NEW_TIPS);
		intentFilter.setPriority(999);
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Public so the host can switch tabs by index. 0 to 6 follow the order bought, published,
	 * grabbed, activated, presented, received, redeemed, and any other index selects bought. It
	 * reuses onClick, so a programmatic switch does the same work as a tap.
	 */
	public void changeTab(int selectedItem) {
		switch (selectedItem) {
		case 0:
			onClick(vBought);
			break;
		case 1:
			onClick(vPublished);
			break;
		case 2:
			onClick(vGrabbed);
			break;
		case 3:
			onClick(vActivated);
			break;
		case 4:
			onClick(vPresented);
			break;
		case 5:
			onClick(vReceived);
			break;
		case 6:
			onClick(vRedeemed);
			break;
		default:
			onClick(vBought);//默认展示已购买
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.left:
			// arrowScroll moves focus to the next focusable tab in that direction and scrolls it
			// into view.
			vHorizontalScrollView.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.right:
			vHorizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
			break;
		case R.id.bought:
		case R.id.published:
		case R.id.grabbed:
		case R.id.activated:
		case R.id.presented:
		case R.id.received:
		case R.id.redeemed:
			// Exactly one tab stays selected: all are cleared, then the tapped one is set. The
			// tab's tag must be a String or the cast fails. curTag must be set before displayData,
			// which reads it.
			vBought.setSelected(false);
			vPublished.setSelected(false);
			vGrabbed.setSelected(false);
			vActivated.setSelected(false);
			vPresented.setSelected(false);
			vReceived.setSelected(false);
			vRedeemed.setSelected(false);
			v.setSelected(true);
			curTag = ((String) v.getTag()).split(",");
			clearNewTips(v.getId());
			displayData();
			break;
		case R.id.publish:
			// The view tag must hold the TrafficRedPackage. The reply comes back to onDataResponse
			// under the publish data key, where the share is built.
			curOperatingTrafficRedPackage = (TrafficRedPackage) v.getTag();
			trafficRedPackageDataProvider.publishWholeTrafficRedPackage(spu.getMobile(),
					curOperatingTrafficRedPackage.id, this);
			break;
		case R.id.rule:
			// Toggles the rule text through the handler. isShowAllRule records which state the
			// last message applied.
			if (isShowAllRule) {
				handler.sendEmptyMessage(COLLAPSE_DESC);
			} else {
				handler.sendEmptyMessage(EXPANS_DESC);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Whether the rule text is expanded; only the handler changes it.
	 */
	private boolean isShowAllRule = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COLLAPSE_DESC:
				// Collapsed shows two lines, while expanded lifts the cap to 1000 lines.
				vRule.setMaxLines(2);
				isShowAllRule = false;
				break;
			case EXPANS_DESC:
				vRule.setMaxLines(1000);
				isShowAllRule = true;
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.list:
			// Row actions depend on the package's state, and for state 17 on its type as well.
			// States with no case do nothing on click.
			curOperatingTrafficRedPackage = trafficRedPackageListAdapter.getItem(position);
			switch (curOperatingTrafficRedPackage.state) {
			case 17:
				// Type 6 offers use or redeem and shows its feibi value. Type 5 offers only use,
				// and other types get no dialog.
				if (curOperatingTrafficRedPackage.type == 6) {
					showMessageDialog("温馨提示", "请选择您需要进行的操作。" + "可兑换成" + curOperatingTrafficRedPackage.feibi + "飞币。", Gravity.LEFT,
							"自己用", R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener() {

								@Override
								public void onClick(MessageDialogFragment dialog) {

									showActivityConfirm(curOperatingTrafficRedPackage, dialog);
								}
							}, "兑飞币", R.color.dialog_confirm, new MessageDialogFragment.Button2ClickListener() {

								@Override
								public void onClick(MessageDialogFragment dialog) {
									showProgressDialog();
									trafficRedPackageDataProvider.redeemSubTrafficRedPackage(spu.getMobile(),
											curOperatingTrafficRedPackage.id, TrafficRedPackageListFragment.this);

								}
							});
				} else if (curOperatingTrafficRedPackage.type == 5) {
					showMessageDialog("温馨提示", "请选择您需要进行的操作。", Gravity.LEFT, "自己用", R.color.dialog_confirm,
							new MessageDialogFragment.Button1ClickListener() {

								@Override
								public void onClick(MessageDialogFragment dialog) {
									showActivityConfirm(curOperatingTrafficRedPackage, dialog);
								}
							});
				}
				break;
			case 9:
			case 3:
				// 展示子红包
				if (Utils.collectionIsNullOrEmpty(curOperatingTrafficRedPackage.subList)) {
					vTips.setVisibility(View.VISIBLE);
					vScrollView.setVisibility(View.GONE);
				} else {
					trafficRedPackageListAdapter.setData(curOperatingTrafficRedPackage.subList);
					trafficRedPackageListAdapter.notifyDataSetChanged();
					vTips.setVisibility(View.GONE);
					vScrollView.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				showMessageDialog("温馨提示", "请选择您需要进行的操作。可兑换成" + curOperatingTrafficRedPackage.feibi + "飞币。", Gravity.LEFT,
						"自己用", R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener() {

							@Override
							public void onClick(MessageDialogFragment dialog) {
								showActivityConfirm(curOperatingTrafficRedPackage, dialog);
							}
						}, "赠好友", R.color.dialog_confirm, new MessageDialogFragment.Button2ClickListener() {

							@Override
							public void onClick(MessageDialogFragment dialog) {
								// Presenting starts by picking a contact. The present request is
								// sent later from onActivityResult for
								// curOperatingTrafficRedPackage.
								Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
								getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_PHONE_NUMBER);
							}
						}, "兑飞币", R.color.dialog_confirm, new MessageDialogFragment.Button3ClickListener() {

							@Override
							public void onClick(MessageDialogFragment dialog) {
								showProgressDialog();
								trafficRedPackageDataProvider.redeemSubTrafficRedPackage(spu.getMobile(),
										curOperatingTrafficRedPackage.id, TrafficRedPackageListFragment.this);

							}
						});
				break;
			case 1:
				// State 1 uses a dedicated dialog whose buttons are told apart by view id. Publish
				// and redeem ask for a second confirmation and close this dialog only once it is
				// confirmed. Present closes it before opening the contact picker.
				final BoughtTrafficRedPackageDialog boughtTrafficRedPackageDialog = BoughtTrafficRedPackageDialog
						.newInstance(curOperatingTrafficRedPackage, new BoughtTrafficRedPackageDialog.OnClickListener() {
							@Override
							public void onClick(final BoughtTrafficRedPackageDialog dialogFragment, View view) {
								switch (view.getId()) {
								case R.id.active:
									// showActivityConfirm closes this dialog once the user
									// confirms.
									showActivityConfirm(curOperatingTrafficRedPackage, dialogFragment);
									break;
								case R.id.publish:
									showMessageDialog("温馨提示", "红包发布后将无法自行激活使用。", "确认", R.color.dialog_confirm,
											new MessageDialogFragment.Button1ClickListener() {

												@Override
												public void onClick(MessageDialogFragment dialog) {
													dialogFragment.dismissAllowingStateLoss();
													showProgressDialog();
													trafficRedPackageDataProvider.publishWholeTrafficRedPackage(
															spu.getMobile(), curOperatingTrafficRedPackage.id,
															TrafficRedPackageListFragment.this);
												}
											}, "取消", R.color.dialog_cancel, null);
									break;
								case R.id.present:
									dialogFragment.dismissAllowingStateLoss();
									Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
									getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_PHONE_NUMBER);
									break;
								case R.id.redeem:
									showMessageDialog("温馨提示", "确定要兑换成" + curOperatingTrafficRedPackage.feibi + "飞币吗？",
											"确定", R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener() {
												@Override
												public void onClick(MessageDialogFragment dialog) {
													dialogFragment.dismissAllowingStateLoss();
													showProgressDialog();
													trafficRedPackageDataProvider.redeemSubTrafficRedPackage(
															spu.getMobile(), curOperatingTrafficRedPackage.id,
															TrafficRedPackageListFragment.this);
												}
											}, "取消", R.color.dialog_cancel, null);
									break;
								default:
									break;
								}
							}
						});
				// Shown with the child fragment manager, so the dialog is tied to this fragment.
				boughtTrafficRedPackageDialog.show(getChildFragmentManager(), "boughtTrafficRedPackageDialog");
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/***
	 * 激活流量红包 *
	 */

	private void activite(final TrafficRedPackage trafficRedPackage) {
		Calendar today = Calendar.getInstance();
		Calendar validDate = Calendar.getInstance();
		validDate.setTime(trafficRedPackage.validTime);
		boolean isHasNextMonth = false;
		if (isHasNextMonth && (today.get(Calendar.MONTH) != validDate.get(Calendar.MONTH))) {
			showMessageDialog("温馨提示", "请选择流量红包的生效时间", "本月", R.color.dialog_confirm,
					new MessageDialogFragment.Button1ClickListener() {

						@Override
						public void onClick(MessageDialogFragment dialog) {
							if (trafficRedPackage.type == 5) {
								trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(),
										trafficRedPackage.id, 1, TrafficRedPackageListFragment.this);
							} else if (trafficRedPackage.type == 6) {
								trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(),
										trafficRedPackage.id, 1, TrafficRedPackageListFragment.this);
							}
						}
					}, "下月", R.color.dialog_confirm, new MessageDialogFragment.Button2ClickListener() {

						@Override
						public void onClick(MessageDialogFragment dialog) {
							if (trafficRedPackage.type == 5) {
								trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(),
										trafficRedPackage.id, 3, TrafficRedPackageListFragment.this);
							} else if (trafficRedPackage.type == 6) {
								trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(),
										trafficRedPackage.id, 3, TrafficRedPackageListFragment.this);
							}
						}
					}, "取消", R.color.dialog_cancel, new MessageDialogFragment.Button3ClickListener() {

						@Override
						public void onClick(MessageDialogFragment dialog) {
							dismissProgressDialog();
						}
					});
		} else {
			// Type 5 goes to the whole-package call and type 6 to the sub-package call, both
			// passing 1.
			if (trafficRedPackage.type == 5) {
				trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(), trafficRedPackage.id, 1,
						TrafficRedPackageListFragment.this);
			} else if (trafficRedPackage.type == 6) {
				trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(), trafficRedPackage.id, 1,
						TrafficRedPackageListFragment.this);
			}
		}
	}

	/***
	 * 激活前的提示 *
	 */
	private void showActivityConfirm(final TrafficRedPackage trafficRedPackage, final DialogFragment dialogFragment) {
		// The expiry shown is the last day of the next month. add moves one month ahead and clamps
		// the day when that month is shorter, so day 31 going into a 30-day month becomes 30. The
		// day is then set to that month's maximum, 30 in the example.
		Calendar lastDayOfNextMonth = Calendar.getInstance();
		lastDayOfNextMonth.add(Calendar.MONTH, 1);
		lastDayOfNextMonth.set(Calendar.DAY_OF_MONTH, lastDayOfNextMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		showMessageDialog("温馨提示", "您确认使用" + trafficRedPackage.name + "流量红包？流量使用有效期到"
				+ Utils.SHORT_DATE_FORMATER.format(lastDayOfNextMonth.getTime()) + "。", "确认", R.color.dialog_confirm,
				new MessageDialogFragment.Button1ClickListener() {

					@Override
					public void onClick(MessageDialogFragment dialog) {
						// Both the dialog that led here and this confirmation close before the
						// progress dialog appears. activite then sends the request, and its reply
						// dismisses progress in onDataResponse or onError.
						dialogFragment.dismissAllowingStateLoss();
						dialog.dismiss();
						showProgressDialog();
						activite(trafficRedPackage);

					}
				}, "取消", R.color.dialog_cancel, null);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDataResponse(String dataKey, int result, Result<String> data) {
		// Switching on a String compares with equals, so each case needs a compile-time constant
		// key. Keys without a case are ignored here.
		switch (dataKey) {
		case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE:
			dismissProgressDialog();
			// Result 1 means success: the host TrafficRedPackageActivity is asked to refresh, the
			// server's desc is shown, and two broadcasts ask other screens to reload. Any other
			// result shows data.data as a toast.
			if (result == 1) {
				if (getActivity() instanceof TrafficRedPackageActivity) {
					((TrafficRedPackageActivity) getActivity()).refreshMyTrafficRedPackage();
				}
				showMessageDialog("温馨提示", data.desc + "，数据将会刷新，请稍候！", "确定", R.color.dialog_confirm, null);
				getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_FEIBI));
				getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_DATA_FLOW));
			} else {
				showToast(data.data);
			}
			break;
		case TrafficRedPackageDataProvider.DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE:
			dismissProgressDialog();
			Result<String> publishResult = data;
			switch (result) {
			case 1:
				// The share template from the online config gets {mobile} replaced by the user's
				// number and {url} by the link in publishResult.data. For example, "Get it at
				// {url}" with data "u" becomes "Get it at u". The package id is passed along with
				// the link.
				String content = OnlineConfigAgent.getInstance().getConfigParams(getActivity(),
						"traffic_red_package_share_content");
				content = content.replace("{mobile}", spu.getMobile());
				content = content.replace("{url}", publishResult.data);
				shareUtil.shareContent("流量红包", R.drawable.ic_traffic_red_package_share_logo, content, 2,
						String.valueOf(curOperatingTrafficRedPackage.id), publishResult.data, null);
				if (getActivity() instanceof TrafficRedPackageActivity) {
					((TrafficRedPackageActivity) getActivity()).refreshMyTrafficRedPackage();
				}
				break;
			default:
				showMessageDialog("温馨提示", publishResult.desc, "确定", R.color.dialog_confirm, null);
				break;
			}
			break;

		}

	}

	@Override
	public void onError(String dataKey, Throwable throwable) {
		// Progress is dismissed for every key, including keys that have no case below.
		dismissProgressDialog();
		switch (dataKey) {
		case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE:
			// A connect or socket timeout on activation gets a message telling the user to check
			// the activated list later. Other failures show the exception's message.
			if ((throwable instanceof ConnectTimeoutException) || (throwable instanceof SocketTimeoutException)) {
				showMessageDialog("温馨提示", "网络不给力啊，激活结果请稍后留意流量红包-我的红包-已激活专栏查询激活结果。", "确定",
						R.color.dialog_confirm, null);
			} else {
				showMessageDialog("温馨提示", "激活失败，请稍候再试，失败原因：" + throwable.getMessage(), "确定",
						R.color.dialog_confirm, null);
			}
			break;
		case TrafficRedPackageDataProvider.DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE:
		case TrafficRedPackageDataProvider.DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE:
			showToast("操作失败，请稍后再试。");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHONE_NUMBER:
			// The picker is started from the host activity, so this method runs only if that
			// activity passes the result on to this fragment.
			Log.d(TAG, "resultCode=" + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(contactData, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
						null);
				cursor.moveToFirst();
				String name = cursor.getString(0);
				String mobile = cursor.getString(1);
				// Strips plus signs, parentheses, spaces and hyphens before the number is checked,
				// so "(012) 345-6789" becomes "0123456789".
				mobile = mobile.replaceAll("[+\\(\\) \\-]+", "");
				cursor.close();
				// Only a number for which PhoneUtils.getMobileSP returns 1 can receive the
				// package; any other number gets only a notice.
				if (PhoneUtils.getMobileSP(mobile) == 1) {
					final String mob = mobile;
					showMessageDialog("温馨提示", "您确定要把该流量红包赠送给【" + name + "(" + mobile + ")】吗？",
							Gravity.LEFT, "确定", R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener() {

								@Override
								public void onClick(MessageDialogFragment dialog) {
									// The request sends curOperatingTrafficRedPackage as it stands
									// when this button is pressed.
									trafficRedPackageDataProvider.presentSubTrafficRedPackage(spu.getMobile(), mob,
											curOperatingTrafficRedPackage.id, TrafficRedPackageListFragment.this);
								}
							}, "取消", R.color.dialog_cancel, null);
				} else {
					showMessageDialog("温馨提示", "流量红包只能赠送给北京电信的用户哦。", Gravity.LEFT, "确定", R.color.dialog_confirm,
							null);
				}
			}
			break;
		}
	}

	/**
	 * 展示流量红包
	 */
	private void displayData() {
		// Merges the lists for every key in curTag in tag order and skips keys missing from the
		// map. It needs curTag, so it must run after a tab has been selected. If the merged list
		// is empty, the tip view replaces the scroll view.
		trafficRedPackages.clear();
		for (String tag : curTag) {
			if (trafficRedPackageMap.get(tag) != null) {
				trafficRedPackages.addAll(trafficRedPackageMap.get(tag));
			}
		}
		if (Utils.collectionIsNullOrEmpty(trafficRedPackages)) {
			vTips.setVisibility(View.VISIBLE);
			vScrollView.setVisibility(View.GONE);
		} else {
			trafficRedPackageListAdapter.setData(trafficRedPackages);
			trafficRedPackageListAdapter.notifyDataSetChanged();
			vTips.setVisibility(View.GONE);
			vScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置流量红包map
	 * 
	 * @param trafficRedPackageMap
	 */
	public void setTrafficRedPackageMap(Map<String, List<TrafficRedPackage>> trafficRedPackageMap) {
		// Must be called after initUI has selected a tab, because displayData reads curTag and the
		// adapter. The new map is shown at once under the current tab.
		this.trafficRedPackageMap = trafficRedPackageMap;
		displayData();
	}

	/**
	 * 接收类
	 * 
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast only redraws badges from the shared map and carries no data of
			// its own.
			switch (intent.getAction()) {
			case Consts.Action.REFRESH_RED_PACKAGE_NEW_TIPS:
				refreshTrafficRedPackageTips();
				break;
			}
		}
	}

	/**
	 * Registered in initUI and unregistered in onDestroy, so the two must stay paired.
	 */
	private Receiver receiver = new Receiver();

	/**
	 * 清除新消息提示数字
	 */
	private void clearNewTips(int id) {
		Log.d(TAG, "clearNewTips");
		// Maps a tab to its key in trafficRedPackageNewMap: bought is 1, grabbed is 5 and received
		// is 7. Other tabs leave type at 0 and change nothing.
		int type = 0;
		switch (id) {
		case R.id.bought:
			type = 1;
			break;
		case R.id.grabbed:
			type = 5;
			break;
		case R.id.received:
			type = 7;
			break;
		}
		Log.d(TAG, "type=" + type);
		if (type > 0) {
			// Removing the key drops the count for that tab, and the redraw below then hides its
			// badge.
			LittleOneApplication.trafficRedPackageNewMap.remove(type);
			refreshTrafficRedPackageTips();
		}
	}

	/**
	 * 刷新流量红包新消息提示
	 */
	private void refreshTrafficRedPackageTips() {
		Log.d(TAG, "refreshTrafficRedPackageTips");
		// All badges are hidden first, so a key removed from the map disappears. Only keys 1, 5
		// and 7 can show a badge, so the other four stay hidden.
		vBoughtTips.setVisibility(View.GONE);
		vPublishedTips.setVisibility(View.GONE);
		vGrabbedTips.setVisibility(View.GONE);
		vActivatedTips.setVisibility(View.GONE);
		vPresentedTips.setVisibility(View.GONE);
		vReceivedTips.setVisibility(View.GONE);
		vRedeemedTips.setVisibility(View.GONE);
		for (final int type : LittleOneApplication.trafficRedPackageNewMap.keySet()) {
			int newCount = LittleOneApplication.trafficRedPackageNewMap.get(type);
			switch (type) {
			case 1:
				// Counts above 99 show "n" instead of the number: 120 shows n, 7 shows 7, and 0
				// hides the badge.
				vBoughtTips.setText(String.valueOf((newCount > 99) ? "n" : newCount));
				vBoughtTips.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
				break;
			case 5:
				vGrabbedTips.setText(String.valueOf((newCount > 99) ? "n" : newCount));
				vGrabbedTips.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
				break;
			case 7:
				vReceivedTips.setText(String.valueOf((newCount > 99) ? "n" : newCount));
				vReceivedTips.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
				break;
			}
		}
		// When the host is MainActivity, it is told to redraw its own badge.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).refreshTrafficRedPackageTips();
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver added in initUI before the base class tears down.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}

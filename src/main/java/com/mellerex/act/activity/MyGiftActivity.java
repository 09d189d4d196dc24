/*
 * Shows the user's gifts in a grid, fetched from the server by the stored mobile number, and lets
 * the user act on a gift whose isActivation is 1. Tapping such a gift picks a dialog by giftType,
 * and its buttons send either an activation request or, once a phone number is entered, a request
 * to give the gift to that number, all through one data provider. Replies come back to
 * onDataResponse keyed by request, which updates the tapped gift held in info and refreshes the
 * adapter. giftList is the one list that the adapter and every handler share.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.MD5;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.mellerex.act.R;
import com.mellerex.act.adapter.MyGiftAdapter;
import com.mellerex.act.bean.GiftInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.MyGiftDataProvider;
import com.mellerex.act.view.GiftInputDialog;
import com.mellerex.act.view.GiftOperatorDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

	@ViewItem(id = R.id.main_gridview, itemClickable = true)
	private GridView gridView;

	private List<GiftInfo> giftList = new ArrayList<GiftInfo>();
	private MyGiftAdapter giftAdapter;

	private MyGiftDataProvider dataProvider;
	/**
	 * Gift from the most recent tap in onItemClick; the dialog listeners and the give and activate
	 * replies all read and update this one object, so a reply changes whichever gift was tapped
	 * last.
	 */
	private GiftInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_gift);
		// Replies to requests from this provider reach onDataResponse or onError on this activity,
		// and both close the progress dialog opened below.
		dataProvider = new MyGiftDataProvider(this);
		// 从网络获取数据
		dataProvider.getMyGift(spu.getMobile(), this);
		showProgressDialog("");
	}

	@Override
	public void initUI() {
		giftAdapter = new MyGiftAdapter(this);
		giftAdapter.setData(giftList);
		gridView.setAdapter(giftAdapter);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object data) {
		dismissProgressDialog();
		switch (dataKey) {
		case MyGiftDataProvider.DATA_KEY_GET_MY_GIFT:
		    //从服务器中获取数据
			Result<List<GiftInfo>> rightResult = (Result<List<GiftInfo>>) data;
			// Result 1 appends the fetched gifts to the shared list; an empty list or any other
			// result only shows a toast.
			if (result == 1) {
				List<GiftInfo> list = rightResult.data;
				giftList.addAll(list);
				giftAdapter.setData(giftList);
				giftAdapter.notifyDataSetChanged();
				if (list.size() == 0) {
					showToast("暂无数据");
				}
			} else {
				showToast("暂无数据");
			}
			break;
		case MyGiftDataProvider.DATA_KEY_GIVE_GIFT_TO:
			rightResult = (Result<List<GiftInfo>>) data;
			if (result == 1) {
				showToast("赠送成功");
				// Status 2 marks the gift as given; since it is no longer 1, later taps on it open
				// no dialog.
				info.isActivation = 2;
				giftAdapter.notifyDataSetChanged();
			} else {
				showToast(rightResult.desc);
			}
			break;
		case MyGiftDataProvider.DATA_KEY_ACTIVITON_CARD:
		case MyGiftDataProvider.DATA_KEY_ACTIVITON_FLOW:
			rightResult = (Result<List<GiftInfo>>) data;
			// Status 3 marks activation as sent; a result other than 1 or 0 just closes the
			// progress dialog with no message.
			if (result == 1) {
				// 弹出结果dialog
				info.isActivation = 3;
				giftAdapter.notifyDataSetChanged();
				showMessageDialog(null, "激活指令已发出，结果请查阅短信通知", "确定", R.drawable.button_blue_bg,
						null);
			} else if (result == 0) {
				// 弹出错误dialog
				showMessageDialog(null, rightResult.desc, "确定",
						R.drawable.button_blue_bg, null);
			}
			break;
		}

	}

	@Override
	public void onError(String dataKey, Throwable e) {
		super.onError(dataKey, e);
		showToast("请求出错，请联系管理员");
		dismissProgressDialog();
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		info = giftList.get(position);
		// Only status 1 gets a dialog; a tap on any other status does nothing.
		if (info.isActivation == 1) {
			GiftOperatorDialog.Button1ClickListener btn1ClickListen = new GiftOperatorDialog.Button1ClickListener() {
				@Override
				public void onClick(GiftOperatorDialog dialogFragment) {
					String operKey;
					Map<String, String> paraMap = new LinkedHashMap<String, String>();
					paraMap.put("phoneNum", spu.getMobile());
					paraMap.put("allPrizeLogId", info.giftLogId + "");
					// Type 2 sends the phone and log id under the flow key, and every other type
					// also sends allPrize.id under the card key, so the request carries two or
					// three fields.
					if (info.giftType == 2) {
						operKey = MyGiftDataProvider.DATA_KEY_ACTIVITON_FLOW;
					} else {// 话费
						operKey = MyGiftDataProvider.DATA_KEY_ACTIVITON_CARD;
						paraMap.put("allPrize.id", info.giftId + "");
					}
					Log.d(TAG, "paraMap=" + paraMap);
					dataProvider.activitonGift(operKey, paraMap, MyGiftActivity.this);
					showProgressDialog("");
				}
			};
			GiftOperatorDialog.Button2ClickListener btn2ClickListen = new GiftOperatorDialog.Button2ClickListener() {
				@Override
				public void onClick(GiftOperatorDialog dialogFragment) {
					GiftInputDialog.Button1ClickListener inputBtn1 = new GiftInputDialog.Button1ClickListener() {

						@Override
						public void onClick(GiftInputDialog dialogFragment) {
							EditText editText = (EditText) dialogFragment
									.getDialog().findViewById(R.id.editText);
							Log.i("MyGiftAcityity", "----editText.getText()--"
									+ editText.getText().toString());
							// The number must be non-empty and PhoneUtils.getMobileSP must return
							// a positive value; otherwise the input dialog stays open and a toast
							// asks again.
							if (editText.getText().length() > 0
									&& PhoneUtils.getMobileSP(editText
											.getText().toString()) > 0) {
								Map<String, String> paraMap = new LinkedHashMap<String, String>();
								// accessToken is the MD5 of the online config value interface_key
								// followed by this same timestamp, which is also sent as timeCode;
								// with key k and time t the token is MD5 of "k" + "t".
								String timeStamp = String.valueOf(System.currentTimeMillis());
								paraMap.put("timeCode", timeStamp);
								paraMap.put("accessToken", MD5.crypt(OnlineConfigAgent.getInstance().getConfigParams(MyGiftActivity.this, "interface_key") + timeStamp));
								paraMap.put("phoneNum", spu.getMobile());
								paraMap.put("allPrizeLogId", info.giftLogId + "");
								paraMap.put("allPrize.id", info.giftId + "");
								paraMap.put("fenPhoneNum", editText.getText()
										.toString());
								RequestParams para = new RequestParams(paraMap);
								Log.d(TAG, "paraMap=" + paraMap);
								dataProvider.giveGiftTo(
										para,
										MyGiftActivity.this);
								// Dismissing with state loss allowed avoids an exception if the
								// activity state was already saved when the button is pressed.
								dialogFragment.dismissAllowingStateLoss();
								showProgressDialog("");
							} else {
								showToast("请输入正确的手机号");
							}

						}
					};

					GiftInputDialog inputDialog = GiftInputDialog.newInstance(
							"请输入赠送对象手机", "确定", R.drawable.button_green_bg,
							inputBtn1);
					inputDialog.show(getSupportFragmentManager(),
							"GiftInputDialog");
				}
			};

			// Type 2 offers only the activate button; type 5 shows the gift's tips and opens
			// descriptionPageUrl in a web view only if it is non-empty; every other type offers
			// both activate and give.
			switch (info.giftType) {
			case 2:
				GiftOperatorDialog operDialog = GiftOperatorDialog
						.newInstance(btn1ClickListen, null);
				operDialog.show(getSupportFragmentManager(),
						"GiftOperatorDialog");
				break;
			// 优惠券
			case 5:
				showMessageDialog(
						"温馨提示",
						info.tips,
						"确定",
						R.drawable.button_blue_bg,
						new MessageDialogFragment.Button1ClickListener() {
							@Override
							public void onClick(MessageDialogFragment dialog) {
								if (!Utils.isEmpty(info.descriptionPageUrl)) {
									Intent intentHelp = new Intent(
											MyGiftActivity.this,
											WebViewHolderAcitvity.class);
									intentHelp.putExtra(Consts.ParamKey.URL,
											info.descriptionPageUrl);
									intentHelp.putExtra("title", "优惠券使用说明");
									startActivity(intentHelp);
								}
							}
						});
				break;
			// 话费
			default:
				operDialog = GiftOperatorDialog.newInstance(btn1ClickListen,
						btn2ClickListen);
				operDialog.show(getSupportFragmentManager(),
						"GiftOperatorDialog");
				break;
			}
		}
	}

}

/*
 * Shows one group of market items in a grid. Tapping an item opens an order dialog that asks for
 * an activation type. The Continue button checks that a type was chosen and maps it to a numeric
 * code. It then sends the order and closes the dialog. A status-1 reply opens a confirmation
 * dialog that shows the item's integral points.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.view.NoScrollGridView;

import com.mellerex.act.R;
import com.mellerex.act.adapter.LLMarketGridAdapter;
import com.mellerex.act.bean.LLMarketItem;
import com.mellerex.act.data.provider.LLMarketDataProvider;
import com.mellerex.act.view.GiftExchangeDialog;
import com.mellerex.act.view.LLMarketOrderDialog;

import java.util.ArrayList;
import java.util.List;

public class LLMarketFragment extends BaseFragment{

	private NoScrollGridView gridView;
	private LLMarketGridAdapter adapter;
	/**
	 * Set by the one-argument constructor; the no-arg constructor leaves it empty. The adapter
	 * shows it and the click handler indexes it.
	 */
	private List<LLMarketItem> llMarketItemList = new ArrayList<LLMarketItem>();
	private LLMarketDataProvider llMarketDataProvider;
	/**
	 * Holds the dialog shown most recently, so the radio listener can reach its second button;
	 * each tap replaces it.
	 */
	private LLMarketOrderDialog llMarketOrderDialog;
	
	public LLMarketFragment() {
	}
	
	public LLMarketFragment(List<LLMarketItem> list) {
		this.llMarketItemList = list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_ll_market,null);
		// Looked up before initUI, which hands it to the adapter.
		gridView = (NoScrollGridView) view.findViewById(R.id.gv_ll_market);
		
		initUI();
		return view;
	}

	@Override
	public void initUI() {
		llMarketDataProvider = new LLMarketDataProvider(getActivity());
		adapter = new LLMarketGridAdapter(getActivity(), gridView);
		adapter.setData(llMarketItemList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so the position maps straight to the list index.
				final LLMarketItem llMarketItem = llMarketItemList.get(position);
				String title = "流量包订购";
				String message = "您将订购" + llMarketItem.name + "点击继续将确认订购并扣费。";
				String button1Text = "取消";
				String button2Text = "继续";
				// For an item with integral 50, this reads "+50".
				String rightMessage = "+" + llMarketItem.integral;
				
				LLMarketOrderDialog.Button2ClickListener orderClickListener = new LLMarketOrderDialog.Button2ClickListener() {
					
					@Override
					public void onClick(LLMarketOrderDialog dialogFragment) {
						int checkId = dialogFragment.vRadioGroup.getCheckedRadioButtonId();
						// RadioGroup reports -1 when nothing is checked; the toast appears and the
						// dialog stays open.
						if(checkId == -1){
							showToast("请先勾选生效类型");
							return;
						}
						// rb_now maps to 1 and rb_next to 3; any other checked id keeps the
						// default of 1.
						int type = 1;
						switch (checkId) {
						case R.id.rb_now:
							type = 1;
							break;
						case R.id.rb_next:
							type = 3;
							break;
						}
						llMarketDataProvider.order(llMarketItem, type, new IDataListener<Result<Object>>() {
							
							@Override
							public void onProgress(String taskName, String value, int completed, int total) {
							}
							
							@Override
							public void onError(String tag, Throwable error) {
								
							}
							
							@Override
							public void onDataResponse(String tag, int status, Result<Object> response) {
								// Only status 1 opens the confirmation; other statuses show
								// nothing.
								if(status == 1){
									GiftExchangeDialog dialog = GiftExchangeDialog.newInstance("流量包订购", "订购指令已发出，结果请查阅短信通知。", "+" + llMarketItem.integral, "确定", R.drawable.button_blue_bg, null);
									dialog.show(getFragmentManager(), "");
								}
							}
						});
						// Closes the dialog as soon as the request is sent, without waiting for
						// the reply; dismissAllowingStateLoss avoids the exception a plain dismiss
						// throws once state has been saved.
						dialogFragment.dismissAllowingStateLoss();
					}
				};
				
				RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any selection turns Continue blue; it starts gray from newInstance
						// below.
						llMarketOrderDialog.vButton2.setBackgroundResource(R.drawable.button_blue_bg);
					}
				};
				
				// Both buttons start with the gray background; the first button has no listener.
				llMarketOrderDialog = LLMarketOrderDialog.newInstance(title, message, rightMessage, button1Text, R.drawable.button_gray_bg, null, button2Text, R.drawable.button_gray_bg, orderClickListener, changeListener);
				llMarketOrderDialog.show(getFragmentManager(), "LLMarketOrderDialog");	
			}
		});
	}
}

/*
 * Shows a fixed menu of feature entries and routes taps to their screens. initUI creates the
 * click-reporting provider and the adapter before initData fills the list. onItemClick switches on
 * each entry's id, one of the constants below, to start an activity or show a toast. Several
 * branches first report a numeric click code through UserClickDataProvider.addClick.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;
import com.mellerex.act.adapter.DiscoveryListAdapter;
import com.mellerex.act.bean.DiscoveryItemInfo;
import com.mellerex.act.data.provider.UserClickDataProvider;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Entry ids matched in onItemClick; each DiscoveryItemInfo built in initData takes one of them
	 * as its first argument.
	 */
	private final int SHAKE = 1;//摇一摇
	private final int SIGN = 2;//每日签到
	private final int ONE_YUAN = 3;//壹圆区
	private final int GIFT_EXCHANGE = 4;//礼品兑换
	private final int DATA_FLOW_MARKET = 5;// 流量超市
	private final int TRAFFIC_RED_PACKAGE = 6;// 流量红包
	private final int FEIBI = 7;// 飞币
	private final int FUNCTION = 8;// 大转轮
	private final int WIFI = 9;// wifi

	/**
	 * Values passed in initData next to the entry ids.
	 */
	private final int GROUP_1 = 1;
	private final int GROUP_2 = 2;
	private final int GROUP_3 = 3;
	@ViewItem(id = R.id.item_list, itemClickable = true)
	private ListView vItemList;
	private DiscoveryListAdapter discoveryListAdapter;
	private UserClickDataProvider userClickDataProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The framework's fragment form of setContentView returns the inflated root, which becomes
		// this fragment's view.
		return setContentView(R.layout.fragment_discovery, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		// Both must exist before initData, which fills the adapter, and before any tap, which uses
		// the provider.
		userClickDataProvider = new UserClickDataProvider(getActivity());
		discoveryListAdapter = new DiscoveryListAdapter(getActivity());
		vItemList.setAdapter(discoveryListAdapter);
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry is read back from the adapter by position, so the switch follows the id stored
		// in the entry, not the row order.
		DiscoveryItemInfo itemInfo = (DiscoveryItemInfo) parent.getAdapter().getItem(position);
		switch (itemInfo.id) {
		case DATA_FLOW_MARKET:// 流量超市
			userClickDataProvider.addClick(172);
			startActivity(new Intent(getActivity(), LLMarketActivity.class));
			break;
		case SIGN:// 每日签到
			userClickDataProvider.addClick(169);
			startActivity(new Intent(getActivity(), SignActivity.class));
			break;
		case ONE_YUAN:// 壹圆区
			// The click is recorded even though this entry only shows the wait_next string as a
			// toast.
			userClickDataProvider.addClick(170);
			showToast(getResources().getString(R.string.wait_next));
			break;
		case GIFT_EXCHANGE:// 礼品兑换
			userClickDataProvider.addClick(171);
			startActivity(new Intent(getActivity(), GiftExchangeActivity.class));
			break;

		case FEIBI:// 飞币任务
			startActivity(new Intent(getActivity(), FlyRedEnvelopActivity.class));
			break;
		case FUNCTION:// 大转轮
			userClickDataProvider.addClick(173);
			startActivity(new Intent(getActivity(), EventActivity.class));
			break;
		case TRAFFIC_RED_PACKAGE:// 流量红包
			userClickDataProvider.addClick(164);
			startActivity(new Intent(getActivity(), TrafficRedPackageActivity.class));
			break;
		case SHAKE:// 摇一摇
			showToast(getResources().getString(R.string.wait_next));
			break;
		// Matches but does nothing: no toast and no screen.
		case WIFI:
			break;
		// Any other id gets a generic stay-tuned toast.
		default:
			showToast("敬请期待");
			break;
		}
	}

	private void initData() {
		// The list order here is the display order; five entries are shown.
		List<DiscoveryItemInfo> itemList = new ArrayList<DiscoveryItemInfo>();
		itemList.add(new DiscoveryItemInfo(SIGN, GROUP_1, GROUP_2, R.drawable.ic_sign, "每日签到", "天天来逛，飞币多多"));
		itemList.add(new DiscoveryItemInfo(ONE_YUAN, GROUP_2, GROUP_3, R.drawable.ic_one_yuan, "壹圆区", "多加一元，尽享惊喜"));
		itemList.add(new DiscoveryItemInfo(GIFT_EXCHANGE, GROUP_2, GIFT_EXCHANGE, R.drawable.ic_gift_exchange, "礼品兑换", "飞币拿来，好礼拿去"));
		itemList.add(new DiscoveryItemInfo(DATA_FLOW_MARKET, GROUP_3, DATA_FLOW_MARKET, R.drawable.ic_data_flow_market, "流量超市", "各档流量包，挑啊挑啊挑"));
		itemList.add(new DiscoveryItemInfo(TRAFFIC_RED_PACKAGE, GROUP_3, TRAFFIC_RED_PACKAGE, R.drawable.ic_traffic_red_package, "流量红包", "馈赠亲朋，必备良品"));
		discoveryListAdapter.setData(itemList);
		discoveryListAdapter.notifyDataSetChanged();
	}
}

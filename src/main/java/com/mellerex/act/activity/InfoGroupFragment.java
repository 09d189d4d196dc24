/*
 * Shows one news group as a ListView with an ad bar as its header row. The group's ad type and
 * items come from the two-argument constructor or, after recreation, from saved state. Tapping an
 * item awards its integral points the first time only. It then opens the item's URL in
 * WebViewHolderAcitvity and broadcasts a reload action. The ad request runs once per view
 * creation, and its response only sets the bar's type.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.R;
import com.mellerex.act.adapter.InfoListAdapter;
import com.mellerex.act.bean.AdInfo;
import com.mellerex.act.bean.InfoInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AdsInfoDataProvider;
import com.mellerex.act.view.AdsBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoGroupFragment extends BaseFragment {

	/**
	 * Sent to the ads request and applied to the AdsBar; stored under "adsBarType" so it survives
	 * recreation.
	 */
	private int adsBarType ;
	private View view;
	private AdsBar adsBar;
	private ListView vListView;
	/**
	 * The same list instance is given to InfoListAdapter and indexed by the click handler, so
	 * adapter rows and click positions refer to the same items.
	 */
	private List<InfoInfo> infoList = new ArrayList<>();
	private InfoListAdapter adapter;
	private AdsInfoDataProvider adsInfoDataProvider;
	
	/**
	 * The system makes the page anew with this one after a rotation or a restart; onCreate gives it
	 * back what onSaveInstanceState kept.
	 */
	public InfoGroupFragment() {
	}

	public InfoGroupFragment(int type ,List<InfoInfo> infolist){
		this.adsBarType = type;
		this.infoList = infolist;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the system recreates the fragment; the saved values replace what the
		// no-arg constructor left as defaults.
		if (savedInstanceState != null) {
			adsBarType = savedInstanceState.getInt("adsBarType");
			infoList = (List<InfoInfo>) savedInstanceState.getSerializable("infoList");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("adsBarType", adsBarType);
		// Copied into an ArrayList because putSerializable needs a Serializable list; every
		// InfoInfo must itself be Serializable for the save to succeed.
		outState.putSerializable("infoList", new ArrayList<InfoInfo>(infoList));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_info_group,null);
		// Called after inflation because initUI looks up its views through the view field.
		initUI();
		return view;
	}

	@Override
	public void initUI() {
		vListView = (ListView) view.findViewById(R.id.lv_info);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_info_group_header, null);
		adsBar = (AdsBar) headerView.findViewById(R.id.ads_bar);
		// The header takes list position 0, so every item row is shifted down by one.
		vListView.addHeaderView(headerView);
		adapter = new InfoListAdapter(getActivity(), infoList);
		vListView.setAdapter(adapter);
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on position 3 reads infoList index 2.
				if(position < 1){//点击的是HeaderView
					return;
				}
				InfoInfo info = infoList.get(position-1);  //有HeaderView所以要减一
				// The isOnClick flag lives on the item and is saved with the list, so points are
				// added only on the first tap of each item.
				if(info.isOnClick == false){//判断是否获取过积分
					spu.setIntegral(spu.getIntegral()+info.integral);//获取积分
					info.isOnClick = true;
				}
				// Redraws the rows so the item's new clicked state is shown.
				adapter.notifyDataSetChanged();   //刷新界面
				Intent intent = new Intent(getActivity(),WebViewHolderAcitvity.class);
				intent.putExtra(Consts.ParamKey.URL, info.url);
				intent.putExtra("title", "资讯详情");
				startActivity(intent);
				getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_FEIBI));//重新加载
				
			}
		});
		//网络请求广告数据
		adsInfoDataProvider = new AdsInfoDataProvider(getActivity());
		// Asks for ads of this fragment's type only; whatever the status, the response just sets
		// the bar's type, the returned map is not read here, and errors pass without feedback.
		adsInfoDataProvider.getAdInfos(new int[]{adsBarType}, new IDataListener<Result<Map<Integer,ArrayList<AdInfo>>>>() {
			
			@Override
			public void onProgress(String taskName, String value, int completed, int total) {
			}
			
			@Override
			public void onError(String tag, Throwable error) {
			}
			
			@Override
			public void onDataResponse(String tag, int status,Result<Map<Integer, ArrayList<AdInfo>>> response) {
				adsBar.setType(adsBarType);
			}
		});
	}
}

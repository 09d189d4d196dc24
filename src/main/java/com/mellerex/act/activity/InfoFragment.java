/*
 * Loads grouped news from InfoDataProvider and shows each group as a page in a ViewPager with a
 * PagerSlidingTabStrip above it. initUI shows a progress dialog and starts the request. A
 * successful response fills three parallel lists and builds one InfoGroupFragment per group. Only
 * then are the adapter and the tab strip attached. The adapter reads those same lists, so the page
 * count, titles and pages always come from one source.
 */
package com.mellerex.act.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.view.PagerSlidingTabStrip;

import com.mellerex.act.R;
import com.mellerex.act.bean.InfoInfo;
import com.mellerex.act.data.provider.InfoDataProvider;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends BaseFragment implements View.OnClickListener{

	@ViewItem(id = R.id.pager2)
	private ViewPager pager;
	@ViewItem(id = R.id.tabs)
	private PagerSlidingTabStrip tabs;
	/**
	 * Captured in onCreateView; setTabsValue uses it to turn dp and sp values into pixels, so
	 * styling must happen after onCreateView.
	 */
	private DisplayMetrics dm;
	private InfoPageAdapter pageAdapter;
	private InfoDataProvider infoDataProvider;
	/**
	 * Parallel lists indexed by page position: entry i of titles, types, item lists and fragments
	 * all describe the same group, and the titles list sets the page count.
	 */
	private List<String> infoGroupTitles = new ArrayList<String>(); 
	private List<Integer> infoGroupTypes = new ArrayList<Integer>(); 
	private List<List<InfoInfo>> infoGroupList = new ArrayList<List<InfoInfo>>(); 
	private List<InfoGroupFragment> infoGroupFragments = new ArrayList<InfoGroupFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		dm = getResources().getDisplayMetrics();
		return setContentView(R.layout.fragment_info, inflater, container,
				savedInstanceState);
	}

	@Override
	public void initUI() {
		showProgressDialog();
		// Keeps up to five pages on each side of the current one alive, so swiping between groups
		// does not rebuild their views.
		pager.setOffscreenPageLimit(5);
		// Built now but attached to the pager only in onDataResponse, once the lists it reads are
		// filled.
		pageAdapter = new InfoPageAdapter(getFragmentManager());
		infoDataProvider = new InfoDataProvider(getActivity());
		infoDataProvider.getNewsList(new IDataListener<Result<Object>>() {
			
			@Override
			public void onProgress(String taskName, String value, int completed, int total) {
			}
			
			@Override
			public void onError(String tag, Throwable error) {
				dismissProgressDialog();
				showToast("资讯加载失败");
			}
			
			@Override
			public void onDataResponse(String tag, int status, Result<Object> response) {
				dismissProgressDialog();
				// Only status 1 counts as success; any other status shows the same failure toast
				// as onError.
				if(status == 1 ){
					// The payload must be an Object[] holding titles at 0, ad-bar types at 1 and
					// item lists at 2; any other shape throws ClassCastException here.
					Object[] objs = (Object[])response.data;
					infoGroupTitles = (List<String>) objs[0];
					infoGroupTypes = (List<Integer>) objs[1];
					infoGroupList = (List<List<InfoInfo>>) objs[2];
					// Bounded by the title count, so types and item lists need at least that many
					// entries; with 3 titles, page 1 pairs title 1 with type 1 and list 1.
					for(int i = 0 ; i < infoGroupTitles.size(); i++){
						infoGroupFragments.add(new InfoGroupFragment(infoGroupTypes.get(i),infoGroupList.get(i)));
					}
					// Attaching here means getCount sees the loaded titles rather than the empty
					// starting lists.
					pager.setAdapter(pageAdapter);
					// Bound after the adapter is set, so the strip builds its tabs from the titles
					// the adapter now returns.
					tabs.setViewPager(pager);
					setTabsValue();
				}else{
					showToast("资讯加载失败");
				}
			}
		});
	}
	
	/**
	 * applyDimension scales by density and the cast truncates: at density 2.0, 1dp gives 2px and
	 * 4dp gives 8px, and 16sp at scaledDensity 2.0 gives 32px.
	 */
	private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#0c8fd3"));
        // The selected tab's text uses the same color as the indicator beneath it.
        tabs.setSelectedTextColor(Color.parseColor("#0c8fd3"));
        // 设置Tab标题文字的颜色
        tabs.setTextColor(Color.BLACK);
        // 设置Tab背景色
        tabs.setTabBackground(Color.TRANSPARENT);
    }
	
	/**
	 * getItem hands back the prebuilt fragment at that index rather than creating one, so each
	 * page keeps the type and item list it was given in onDataResponse.
	 */
	public class InfoPageAdapter extends FragmentStatePagerAdapter {
		public InfoPageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
        public CharSequence getPageTitle(int position) {
			return infoGroupTitles.get(position);
        }
		@Override
		public int getCount() {
			return infoGroupTitles.size();
		}
		@Override
		public Fragment getItem(int position) {
			return infoGroupFragments.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}

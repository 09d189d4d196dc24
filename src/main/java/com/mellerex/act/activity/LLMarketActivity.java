/*
 * Shows market item groups in a pager driven by two tab strips that share one pager. One strip
 * scrolls with the content in a ScrollerView. The other is hidden until the first scrolls near the
 * top of the window, and then it is shown. loadData fetches titles and item lists, builds one
 * LLMarketFragment per group, and then attaches the adapter and both strips. A page-change
 * listener on the first strip copies the selected position to the second, which keeps the two in
 * step.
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
import android.view.View;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.view.NoScrollViewPager;
import cn.mellerex.framework.android.view.PagerSlidingTabStrip;
import cn.mellerex.framework.android.view.ScrollerView;

import com.mellerex.act.R;
import com.mellerex.act.bean.LLMarketItem;
import com.mellerex.act.data.provider.LLMarketDataProvider;

import java.util.ArrayList;
import java.util.List;

public class LLMarketActivity extends BaseActionBarActivity implements View.OnClickListener{

	@ViewItem(id = R.id.pager2)
	private NoScrollViewPager pager;
	@ViewItem(id = R.id.tabs)
	private PagerSlidingTabStrip tabs;
	/**
	 * Second strip bound to the same pager; it is hidden or shown from the scroll listener in
	 * initUI.
	 */
	@ViewItem(id = R.id.tabs2)
	private PagerSlidingTabStrip tabs2;
	@ViewItem(id = R.id.scroll_view)
	private ScrollerView scrollerView;
	/**
	 * Set in onCreate and read by setTabsValue to convert dp and sp into pixels.
	 */
	private DisplayMetrics dm;
	private LLMarketPageAdapter pageAdapter;
	/**
	 * Parallel lists by page position: titles set the count, and entry i of each list belongs to
	 * page i.
	 */
	private List<String> llMarketItemGroupTitles = new ArrayList<String>(); 
	private List<List<LLMarketItem>> llMarketItemGroupList = new ArrayList<List<LLMarketItem>>(); 
	private List<LLMarketFragment> llMarketFragmentList = new ArrayList<LLMarketFragment>();
	private LLMarketDataProvider llMarketDataProvider;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		setContentView(R.layout.layout_ll_market);
	}

	@Override
	public void initUI() {
		// The adapter and provider are created before loadData runs, because its callback uses
		// both.
		pageAdapter = new LLMarketPageAdapter(getSupportFragmentManager());
		llMarketDataProvider = new LLMarketDataProvider(this);
		loadData();
		scrollerView.setOnScrollListener(new ScrollerView.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Slot 0 receives x and slot 1 receives y, measured in window pixels.
				int[] location = new int[2];
				tabs.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，包括状态栏
				// The 120 is compared with raw pixels, not scaled by dm: a top edge at y=100 shows
				// tabs2, and one at y=300 hides it.
				if(location[1] <= 120){
					tabs2.setVisibility(View.VISIBLE);
				}else{
					tabs2.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void loadData(){
		showProgressDialog();
		llMarketDataProvider.getLLMarketItemList(new IDataListener<Result<Object>>() {
			
			@Override
			public void onProgress(String taskName, String value, int completed, int total) {
			}
			
			@Override
			public void onError(String tag, Throwable error) {
				dismissProgressDialog();
				showToast("数据加载失败");
			}
			
			@Override
			public void onDataResponse(String tag, int status, Result<Object> response) {
				dismissProgressDialog();
				// Only status 1 is handled; any other status closes the progress dialog and shows
				// nothing.
				if(status == 1 ){
					// Expects an Object[] with titles at 0 and item lists at 1; a different shape
					// fails the cast.
					Object[] objs = (Object[])response.data ;
					llMarketItemGroupTitles = (List<String>) objs[0];
					llMarketItemGroupList = (List<List<LLMarketItem>>) objs[1];
					// One fragment per title, so the list of item lists needs at least as many
					// entries as there are titles.
					for(int i = 0 ; i < llMarketItemGroupTitles.size(); i++){
						llMarketFragmentList.add(new LLMarketFragment(llMarketItemGroupList.get(i)));
					}
					pager.setAdapter(pageAdapter);
					// Both strips are bound only after the adapter is attached, so they see the
					// loaded titles.
					tabs2.setViewPager(pager);
					tabs.setViewPager(pager);
					// Only the first strip gets this listener; it pushes each newly selected page
					// into tabs2 so both strips highlight the same tab.
					tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				        @Override
				        public void onPageSelected(int position) {
				        	tabs2.setSelectedPosition(position);
				        }
				        @Override
				        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				        }
				        @Override
				        public void onPageScrollStateChanged(int state) {
				        }
				    });
					setTabsValue();
				}
			}
		});
	}
	
	/**
	 * Both strips get the same styling, so they look alike whichever one is showing; change both
	 * together.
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
        tabs.setSelectedTextColor(Color.parseColor("#0c8fd3"));
        // 设置Tab标题文字的颜色
        tabs.setTextColor(Color.BLACK);
        // 设置Tab背景色
        tabs.setTabBackground(Color.TRANSPARENT);
        
        // 设置Tab是自动填充满屏幕的
        tabs2.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs2.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs2.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs2.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs2.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs2.setIndicatorColor(Color.parseColor("#0c8fd3"));
        tabs2.setSelectedTextColor(Color.parseColor("#0c8fd3"));
        // 设置Tab标题文字的颜色
        tabs2.setTextColor(Color.BLACK);
        // 设置Tab背景色
        tabs2.setTabBackground(Color.TRANSPARENT);
    }
	
	/**
	 * Like InfoPageAdapter: it returns the prebuilt fragments and titles from the activity's
	 * lists, filled in loadData.
	 */
	public class LLMarketPageAdapter extends FragmentStatePagerAdapter {
		public LLMarketPageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
        public CharSequence getPageTitle(int position) {
			return llMarketItemGroupTitles.get(position);
        }
		@Override
		public int getCount() {
			return llMarketItemGroupTitles.size();
		}
		@Override
		public Fragment getItem(int position) {
			return llMarketFragmentList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}

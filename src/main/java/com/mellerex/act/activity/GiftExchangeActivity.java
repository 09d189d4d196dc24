/*
 * Loads every gift category in one request and shows each as a tab holding a GiftExchangFragment.
 * initUI reads the requested tab from the intent, creates the provider and pager adapter and
 * starts the load. The reply carries titles and gift groups at matching indexes; onDataResponse
 * builds one fragment per title, then attaches the adapter to the pager and tab strip, styles the
 * tabs and moves to the requested tab. The options menu shows a description item only while the
 * current page is the coupon tab, and each page change calls supportInvalidateOptionsMenu so the
 * menu is rebuilt.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.view.PagerSlidingTabStrip;

import com.mellerex.act.R;
import com.mellerex.act.bean.GiftInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.MyGiftDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品兑换界面
 *
 */
public class GiftExchangeActivity extends BaseActionBarActivity<Result<Object>> {

    protected MyGiftDataProvider dataProvider;

    private DisplayMetrics dm;

    /**
     * Parallel to titleList: the fragment at index i shows the group titled titleList.get(i).
     */
    private List<GiftExchangFragment> giftFragmentList = new ArrayList<GiftExchangFragment>();
    private List<String> titleList = new ArrayList<String>();
    private List<List<GiftInfo>> giftGroupList = new ArrayList<List<GiftInfo>>();

    // 页卡头标
    @ViewItem(id = R.id.tabs)
    private PagerSlidingTabStrip tabs;

    // 页卡内容
    @ViewItem(id = R.id.pager)
    private ViewPager pager;

    private MyPagerAdapter pageAdapter;

    /**
     * The tab to open after loading, from the intent's SELECTED_ITEM extra, defaulting to 0.
     */
    private int currentItem;

    /**
     * Stays -1 when no title contains the coupon text, so no page index matches it; if several
     * titles match, the last one wins.
     */
    private int couponPosition = -1;//此变量是判断当前是优惠券位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获得手机分辨率
        dm = getResources().getDisplayMetrics();
        setContentView(R.layout.layout_gift_exchange);
    }

    @Override
    public void initUI() {
        currentItem = getIntent().getIntExtra(Consts.ParamKey.SELECTED_ITEM, 0);

        dataProvider = new MyGiftDataProvider(this);
        pageAdapter = new MyPagerAdapter(getSupportFragmentManager());
        loadData();

        // Page changes reach this through the tab strip; only onPageSelected does anything,
        // rebuilding the menu for the new page.
        tabs.delegatePageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                supportInvalidateOptionsMenu();//更新菜单
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private void loadData() {
        showProgressDialog("");
        dataProvider.getAllTypeGift(this);
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#0c8fd3"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#0c8fd3"));
        // 设置正常Tab文字的颜色
        tabs.setTextColor(Color.BLACK);
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    /**
     * 礼品分类页卡的适配器
     *
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 此方法用来显示tab上的名字
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * Count comes from titleList, so the pager has no pages until the reply arrives.
         */
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return giftFragmentList.get(position);
        }

    }

    @Override
    public void onError(String dataKey, Throwable e) {
        dismissProgressDialog();
        showToast("数据加载失败");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataResponse(String dataKey, int result, Result<Object> data) {
        dismissProgressDialog();
        switch (dataKey) {
            case MyGiftDataProvider.DATA_KEY_GET_GIFT:
                // 返回结果
                if (result == 1) {
                    // The reply data is an Object array holding the title list at index 0 and the
                    // list of gift groups at index 1, in matching order.
                    Object[] datas = (Object[]) data.data;
                    titleList = (List<String>) datas[0];
                    giftGroupList = (List<List<GiftInfo>>) datas[1];
                    if (titleList.size() == 0) {
                        showToast("暂无数据");
                    } else {
                        for (int i = 0; i < titleList.size(); i++) {
                            if (titleList.get(i) != null && titleList.get(i).contains("优惠券")) {
                                couponPosition = i;
                            }

                            // Each fragment gets its title and group through the constructor;
                            // GiftExchangFragment saves both itself for recreation.
                            giftFragmentList
                                    .add(new GiftExchangFragment(
                                            titleList.get(i),
                                            giftGroupList.get(i)));
                        }
                    }
                    // The adapter is attached only after the lists are filled, and is attached
                    // even when they are empty, giving zero tabs.
                    pager.setAdapter(pageAdapter);
                    tabs.setViewPager(pager);
                    setTabsValue();
                    // The second argument asks for a smooth scroll to the tab requested by the
                    // intent.
                    pager.setCurrentItem(currentItem, true);
                } else {
                    showToast("暂无数据");
                }

                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coupon_exchange, menu);
        MenuItem couponDescription = menu.findItem(R.id.description);
        Log.d(TAG, "pager.getCurrentItem()=" + pager.getCurrentItem() + " couponPosition=" + couponPosition);
        // Before the reply couponPosition is still -1, so the description item starts hidden.
        if (pager.getCurrentItem() == couponPosition){
            couponDescription.setVisible(true);
        }else{
            couponDescription.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.description:
                // 进入优惠券使用说明页面
                Intent intentHelp = new Intent(GiftExchangeActivity.this,WebViewHolderAcitvity.class);
                intentHelp.putExtra(Consts.ParamKey.URL, "http://m.operator.example/MasterSP-Wap/act/yizhifu/yizhifu-explain.html");
                intentHelp.putExtra("title", "优惠券使用说明");
                startActivity(intentHelp);
                break;
        }
        // Passing every item on lets the base class handle items other than the description.
        return super.onOptionsItemSelected(item);
    }

}

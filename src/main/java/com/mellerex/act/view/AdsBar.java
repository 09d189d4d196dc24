/*
 * Shows the cached ad list for one numeric type, either as an auto-rotating pager with an icon
 * indicator or as a grid, and turns each click into a recorded statistic plus a screen launch.
 * Every constructor calls init, which creates the preference and click helpers and applies layout
 * attributes. Attaching to a window calls loadData, which reads the list from ACache under a
 * type-specific key and rebuilds the child views. Detaching stops the rotation, and setType
 * reloads for a new type. Rotation is a self-rescheduling Handler message, so loadData clears it
 * before starting a new chain.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.NoScrollViewPager;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.activity.AppDetailActivity;
import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.adapter.AdGridListAdapter;
import com.mellerex.act.adapter.AdPageAdapter;
import com.mellerex.act.bean.AdInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AdsInfoDataProvider;
import com.mellerex.act.data.provider.UserClickDataProvider;
import com.mellerex.act.utils.MacUtil;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条，全局通用的广告条，轮播图、滚动条等等，可以配置不同位置呈现的广告都可以支持
 * 
 */
public class AdsBar extends RelativeLayout {
    private final String          TAG                           = getClass().getSimpleName();

    /**
     * Message code for one rotation step; loadData and onDetachedFromWindow remove it to stop
     * rotation.
     */
    private final int             AUTO_SCROLL_ADS               = 1;

    /**
     * Values of the adsStyle attribute: 1 builds the pager layout and 2 builds the grid layout.
     */
    private final int             STYLE_VIEW_PAGER              = 1;
    private final int             STYLE_GRID_VIEW               = 2;

    private final int             IMG_STYLE_NORMAL              = 1;
    private final int             IMG_STYLE_ROUND_CORNERS       = 2;

    /**
     * Selects the cache key suffix; stays 1 unless a constructor, an attribute or setType changes
     * it.
     */
    private int                   type                          = 1;
    private int                   style                         = STYLE_VIEW_PAGER;
    private int                   colNum                        = 2;
    private int                   imgStyle                      = IMG_STYLE_NORMAL;

    /**
     * Replaced on every loadData. Both click listeners index into this field at click time, so
     * they read the most recently loaded list.
     */
    private List<AdInfo>          adInfos                       = new ArrayList<AdInfo>();

    private Context               context;

    private NoScrollViewPager     vPager;
    private IconPageIndicator     vPageIndicator;
    private GridView              vGrid;

    private AdPageAdapter         adPageAdapter;
    private AdGridListAdapter     adGridListAdapter;

    private SharedPreferencesUtil spu;
    private UserClickDataProvider userClickDataProvider;

    /**
     * Each rotation message advances the pager one page and queues the next step 8 seconds later,
     * so a single message keeps the cycle going until it is removed.
     */
    private Handler               handler                       = new Handler() {
                                                                    public void handleMessage(Message msg) {
                                                                        switch (msg.what) {
                                                                            case AUTO_SCROLL_ADS:
                                                                                int position;
                                                                                // Wraps from the last ad back to the first: with 3
                                                                                // ads, item 2 moves to 0, while item 1 moves to 2.
                                                                                if (vPager.getCurrentItem() == adInfos.size() - 1) {
                                                                                    position = 0;
                                                                                } else {
                                                                                    position = vPager.getCurrentItem() + 1;
                                                                                }
                                                                                vPager.setCurrentItem(position, true);
                                                                                handler.sendEmptyMessageDelayed(AUTO_SCROLL_ADS, 8 * 1000);
                                                                                break;
                                                                        }
                                                                    };
                                                                };

    public AdsBar(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public AdsBar(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        init(null);
    }

    public AdsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public AdsBar(Context context, AttributeSet attris, int defStyle) {
        super(context, attris, defStyle);
        this.context = context;
        init(attris);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止自动滚动，再次attach时loadData重新开启
        handler.removeMessages(AUTO_SCROLL_ADS);
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        // 每次加载都重建广告条：去掉上次的视图和自动滚动
        handler.removeMessages(AUTO_SCROLL_ADS);
        // Drops the previous layout so that repeated loads, from a re-attach or from setType, do
        // not stack inflated layouts.
        removeAllViews();
        // The cache key is the provider's key constant, an underscore and the type, so type 3
        // reads the entry whose key ends in _3; a missing entry leaves adInfos null.
        adInfos = (List<AdInfo>) ACache.get(context).getAsObject(AdsInfoDataProvider.DATA_KEY_GET_AD_INFOS + "_" + type);
        if (Utils.collectionIsNullOrEmpty(adInfos)) { // 如果还没获取到数据，则不显示广告条
            setVisibility(View.GONE);
        } else { // 获取到广告数据，才显示
            switch (style) {
                case STYLE_VIEW_PAGER:
                    LayoutInflater.from(context).inflate(R.layout.layout_ads_bar_view_pager, this, true);
                    vPager = (NoScrollViewPager) findViewById(R.id.pager);
                    vPageIndicator = (IconPageIndicator) findViewById(R.id.page_indicator);

                    // 设置数据
                    adPageAdapter = new AdPageAdapter(context, imgStyle, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Relies on each page view carrying its Integer index as a tag; a page
                            // without one would fail the unboxing cast.
                            int position = (Integer) v.getTag();
                            AdInfo adInfo = adInfos.get(position);
                            onAdClick(adInfo);
                        }
                    });
                    // Keeps every ad page in memory, so rotation never has to rebuild a page.
                    vPager.setOffscreenPageLimit(adInfos.size());
                    adPageAdapter.setAds(adInfos);
                    vPager.setAdapter(adPageAdapter);
                    vPageIndicator.setViewPager(vPager);
                    vPageIndicator.notifyDataSetChanged();
                    ((ViewGroup) vPager.getParent()).setVisibility(View.VISIBLE);
                    // Only the pager style starts rotation; after this first step, the handler
                    // repeats every 8 seconds.
                    handler.sendEmptyMessageDelayed(AUTO_SCROLL_ADS, 5 * 1000); // 5s后开启自动滚动

                    break;
                case STYLE_GRID_VIEW:
                    LayoutInflater.from(context).inflate(R.layout.layout_ads_bar_grid_view, this, true);
                    vGrid = (GridView) findViewById(R.id.grid);
                    vGrid.setNumColumns(colNum);

                    adGridListAdapter = new AdGridListAdapter(context, imgStyle);
                    adGridListAdapter.setData(adInfos);
                    vGrid.setAdapter(adGridListAdapter);
                    vGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AdInfo adInfo = adInfos.get(position);
                            onAdClick(adInfo);
                        }
                    });
                    break;
            }

            // Reached for any non-empty list; a style value other than 1 or 2 inflates nothing but
            // still makes the bar visible.
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before loadData, because onAdClick uses spu and userClickDataProvider. With null
     * attrs, the values already in the fields stay, such as the type from the two-argument
     * constructor.
     */
    public void init(AttributeSet attrs) {
        spu = SharedPreferencesUtil.getInstance(context);
        userClickDataProvider = new UserClickDataProvider(context);

        if (attrs != null) {
            // 获得需要用的属性
            TypedArray t = this.getContext().obtainStyledAttributes(attrs, R.styleable.AdsBar);
            // Attribute values replace the field defaults; an unset attribute yields the same
            // default the field already had.
            type = t.getInteger(R.styleable.AdsBar_type, 1);
            style = t.getInteger(R.styleable.AdsBar_adsStyle, STYLE_VIEW_PAGER);
            colNum = t.getInteger(R.styleable.AdsBar_colNum, 2);
            imgStyle = t.getInteger(R.styleable.AdsBar_imgStyle, IMG_STYLE_NORMAL);
        }
    }

    private void onAdClick(AdInfo adInfo) {
        Log.d(TAG, "adInfo=" + adInfo);

        // Recorded before the switch, so every click counts, even when no screen opens or the
        // action type is unknown.
        userClickDataProvider.addClick(161, adInfo.id, null); // 161:广告条点击统计

        switch (adInfo.actionType) {
            case 1: // 跳转应用
                Intent intent = new Intent(getContext(), AppDetailActivity.class);
                // action must hold a decimal integer string here; it is parsed into the app id
                // extra.
                intent.putExtra(Consts.ParamKey.APP_ID, Integer.valueOf(adInfo.action));
                context.startActivity(intent);
                break;
            case 2: // 跳转url
                intent = new Intent(getContext(), WebViewHolderAcitvity.class);
                try {
                    // The accessToken comes from MacUtil.genMac over littleOne, a bar and the
                    // stored mobile number, and the number is appended again as phoneNum. Since
                    // the query begins with ?, toUrl must not already carry one. If anything here
                    // throws, no screen opens.
                    String url = adInfo.toUrl + "?accessToken=" + MacUtil.genMac("littleOne|" + spu.getMobile(), "YOUR_MAC_KEY") + "&qudaohao=littleOne&phoneNum="
                            + spu.getMobile();
                    intent.putExtra(Consts.ParamKey.URL, url); // 跳转url
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                break;

            case 3: // 跳转特定界面
                try {
                    // Builds an implicit intent whose action is the package name, then .activity.,
                    // then toUrl; for example, toUrl MainActivity gives
                    // <package>.activity.MainActivity. The target activity must therefore declare
                    // that action in an intent filter.
                    Intent activityIntent = new Intent(LittleOneApplication.getInstance().getPackageName() + ".activity." + adInfo.toUrl); // 拼接包名
                    if (!Utils.isEmpty(adInfo.fragment)) { // 传递fragment类型
                        activityIntent.putExtra(Consts.ParamKey.FRAGMENT, adInfo.fragment);
                    }
                    context.startActivity(activityIntent);
                } catch (Exception e) {
                    // Failures, such as an action that no activity matches, are logged, and the
                    // click goes no further.
                    Log.e(TAG, e.getMessage(), e);
                }
                break;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Reloads immediately, even while the view is detached; a later attach calls loadData again.
     */
    public void setType(int type) {
        this.type = type;
        loadData();
    }
}

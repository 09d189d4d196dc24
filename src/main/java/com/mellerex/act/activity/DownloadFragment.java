/*
 * Shows downloadable apps and games in two pager tabs inside a scroll view and lets the user
 * download and install their packages. initUI creates the data providers and requests the app
 * list. onDataResponse splits the result by category into appList and gameList and builds the
 * pager adapter, and list rows then call back into onClick and onItemClick. Header taps, pager
 * swipes and onVisible all go through switchTab(int), which keeps both header rows selected
 * together. UI steps triggered by scrolling or visibility are posted to one Handler, so they run
 * after the current event finishes.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.OnFragmentVisible;
import cn.mellerex.framework.android.utils.MD5;
import cn.mellerex.framework.android.view.NoScrollViewPager;
import cn.mellerex.framework.android.view.ScrollerView;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.DownloadAppsListPagerAdapter;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.bean.DownloadTaskInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AppsDataProvider;
import com.mellerex.act.data.provider.DownloadDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DownloadFragment
 */
public class DownloadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnFragmentVisible {
    @ViewItem(id = R.id.scroll_view)
    private ScrollerView vScrollView;
    @ViewItem(clickMethod = "switchTab", clickable = true, id = R.id.apps)
    private View vApps;
    @ViewItem(clickMethod = "switchTab", clickable = true, id = R.id.games)
    private View vGames;
    @ViewItem(clickMethod = "switchTab", clickable = true, id = R.id.apps2)
    private View vApps2;
    @ViewItem(clickMethod = "switchTab", clickable = true, id = R.id.games2)
    private View vGames2;
    @ViewItem(id = R.id.line)
    private View vLine;
    @ViewItem(id = R.id.pager)
    private NoScrollViewPager vPager;
    
    /**
     * Rebuilt on every successful app list response and null until the first one arrives.
     */
    private DownloadAppsListPagerAdapter downloadAppsListPagerAdapter;
    
    private AppsDataProvider appsDataProvider;
    private DownloadDataProvider downloadDataProvider;
    
    /**
     * Message codes read by handler; each case in handleMessage runs one deferred UI step.
     */
    private final int SHOW_OR_HIDDEN_TAB = 1;
    private final int SCROLL_TO_TOP = 2;
    private final int SWITCH_TAB = 3;
    
    private Handler handler;
    
    /**
     * Filled from the list response by category id and handed to the pager adapter.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>();
    private List<AppInfo> gameList = new ArrayList<AppInfo>();
    
    /**
     * The folder that downloads are written to and that the install branch searches, so both
     * actions must use the same folder.
     */
    private File apksFolder = new File(LittleOneApplication.getAppDataFolderPath(), Consts.APKS_FOLDER);
    
    public DownloadFragment() {
        // A no-argument Handler binds to the looper of the thread that constructs the fragment, so
        // the queued steps run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_OR_HIDDEN_TAB:
                        showOrHiddenTab();
                        break;
                    case SCROLL_TO_TOP:
                        // Scrolls up by 100000 pixels, which reaches the top whenever the current
                        // offset is smaller than that.
                        vScrollView.scrollBy(0, -100000);
                        break;
                    case SWITCH_TAB:
                        // The bundle comes from onVisible; if it has no tab entry, the apps tab is
                        // used.
                        int tabId = msg.getData().getInt(Consts.ParamKey.TAB, R.id.apps);
                        switchTab(tabId);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_download, inflater, container, savedInstanceState);
    }
    
    @Override
    public void initUI() {
        appsDataProvider = new AppsDataProvider(getActivity());
        downloadDataProvider = new DownloadDataProvider(getActivity());

        // Results arrive later in onDataResponse or onError under DATA_KEY_GET_APP_LIST.
        appsDataProvider.getAppList(0, this);
        
        vScrollView.setOnScrollListener(new ScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each scroll event queues its own check 20 ms later, so the header rows are
                // re-evaluated after the new scroll position has been laid out.
                handler.sendEmptyMessageDelayed(SHOW_OR_HIDDEN_TAB, 20);
            }
        });

        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Resizes the pager to the selected page's measured height so it fits its content
                // inside the scroll view; the cast requires the pager's parent to be a
                // LinearLayout.
                View pagerChildView = vPager.getChildAt(position);
                int pagerChildHeight = pagerChildView.getMeasuredHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vPager.getLayoutParams();
                lp.height = pagerChildHeight;
                vPager.setLayoutParams(lp);
                
                // Page 0 is the apps tab and any other position selects games.
                switchTab(position == 0 ? R.id.apps : R.id.games);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Selects the apps tab before any data has arrived; it is selected again once the adapter
        // is set.
        switchTab(vApps);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 下载
            case R.id.progress:
                // List rows store their AppInfo under the app_info tag key. Status 0 means not yet
                // downloaded, and it becomes 1 before the download starts, so a second tap does
                // nothing.
                AppInfo appInfo = (AppInfo) view.getTag(R.id.app_info);
                if (appInfo.status == 0) {
                    appInfo.status = 1;
                    String url = appInfo.url;
                    // The file name is the MD5 of the URL plus ".apk", so the install branch finds
                    // the same file by recomputing it from the same URL.
                    File destFile = new File(apksFolder, MD5.crypt(url) + ".apk");
                    
                    DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo(appInfo.id, url,
                            destFile);
                    downloadDataProvider.downloadFile(downloadTaskInfo, false, null);
                }
                break;
            // 安装
            case R.id.install:
                appInfo = (AppInfo) view.getTag(R.id.app_info);
                // Only status 2 installs. If the package file has gone, status drops back to 0 so
                // the progress button can start a fresh download.
                if (appInfo.status == 2) {
                    String url = appInfo.url;
                    File destFile = new File(apksFolder, MD5.crypt(url) + ".apk");
                    if (!destFile.exists()) {
                        appInfo.status = 0;
                        showToast("没找到" + appInfo.name + "的安装包，请重新下载");
                        return;
                    }
                    
                    installApk(destFile);
                }
                break;

            default:
                break;
        }

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.app_list:
                Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                // The row id is narrowed to int for the detail screen, and the share URL is read
                // from the adapter's item at that position.
                intent.putExtra(Consts.ParamKey.APP_ID, Long.valueOf(id).intValue());
                intent.putExtra(Consts.ParamKey.URL, ((AppInfo) parent.getAdapter().getItem(position)).shareUrl);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onDataResponse(String dataKey, int result, Object data) {
        switch (dataKey) {
            case AppsDataProvider.DATA_KEY_GET_APP_LIST:
                switch (result) {
                    case 1:
                        // Result 1 carries a list of AppInfo. Category 5 goes to the apps tab, 7
                        // goes to games, and any other category is dropped.
                        List<AppInfo> appInfos = (List<AppInfo>) ((Result<?>) data).data;
                        for(AppInfo appInfo : appInfos){
                            switch(appInfo.cateId){
                                //应用
                                case 5:
                                    appList.add(appInfo);
                                    break;
                                //游戏    
                                case 7:
                                    gameList.add(appInfo);
                                    break;
                            }
                        }
                        // The fragment is passed as both the click listener and the item-click
                        // listener, which routes row actions back into onClick and onItemClick.
                        downloadAppsListPagerAdapter = new DownloadAppsListPagerAdapter(getChildFragmentManager(), appList, gameList, this, this);
                        vPager.setAdapter(downloadAppsListPagerAdapter);
                        
                        switchTab(vApps);
                        break;
                    default:
                        // Any result other than 1 is treated as no data.
                        showToast("暂无数据");
                        break;
                }
                break;

            default:
                break;
        }
    }
    
    @Override
    public void onError(String dataKey, Throwable error) {
        switch (dataKey) {
            case AppsDataProvider.DATA_KEY_GET_APP_LIST:
                showToast("数据加载失败");
                break;
            case AppsDataProvider.DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD:
                // Errors from submitting a download record show the error's own message.
                showToast(error.getMessage());
                break;

            default:
                break;
        }
    }
    
    /**
     * 切换tab
     * 
     * @param view
     */
    private void switchTab(View view){
        switchTab(view.getId());
    }
    
    /**
     * 切换tab
     * 
     * @param id
     */
    public void switchTab(int id) {
        // Clears all four tab views first, then selects both copies of the chosen tab so the
        // in-content row and the duplicate row stay in step. An unknown id leaves all four
        // unselected and the page unchanged.
        vApps.setSelected(false);
        vApps2.setSelected(false);
        vGames.setSelected(false);
        vGames2.setSelected(false);
        switch(id){
            case R.id.apps:
            case R.id.apps2:
                vApps.setSelected(true);
                vApps2.setSelected(true);
                vPager.setCurrentItem(0);
                break;
            case R.id.games:
            case R.id.games2:
                vGames.setSelected(true);
                vGames2.setSelected(true);
                vPager.setCurrentItem(2);
                break;            
        }
        // Every tab switch, including a repeated one, queues a scroll back to the top.
        handler.sendEmptyMessage(SCROLL_TO_TOP);
    }
    
    /**
     * 显示或者隐藏tab
     */
    private void showOrHiddenTab() {
        // Compares window y positions. While the in-content tab row is at or above the duplicate
        // row, the duplicate row and its line are shown; once the in-content row sits lower, they
        // are hidden.
        int[] vAppsLocation = new int[2];
        int[] vApps2Location = new int[2];
        vApps.getLocationInWindow(vAppsLocation);
        vApps2.getLocationInWindow(vApps2Location);
        
        if (vAppsLocation[1] <= vApps2Location[1]) {
            vApps2.setVisibility(View.VISIBLE);
            vGames2.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
        } else if (vAppsLocation[1] > vApps2Location[1]) {
            vApps2.setVisibility(View.GONE);
            vGames2.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }
    }
    
    /**
     * 安装apk
     * 
     * @param apkFile
     */
    private void installApk(File apkFile) {
        // Opens the file with the package-archive MIME type, which the system hands to its package
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    
    @Override
    public void onVisible(Bundle ... args) {
        Log.d(TAG, "onVisible");
        // The scroll is queued at once. A tab switch from the first argument bundle follows 200 ms
        // later, after the scroll message has run.
        handler.sendEmptyMessage(SCROLL_TO_TOP);
        // Arguments are optional. Only the first bundle is read, and it must carry the tab id
        // under Consts.ParamKey.TAB.
        if(args != null && args.length >0){
            Message msg = new Message();
            msg.what = SWITCH_TAB;
            msg.setData(args[0]);
            handler.sendMessageDelayed(msg, 200);
        }
    }
}

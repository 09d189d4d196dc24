/*
 * Shows one app's details, screenshots and suggested apps, and lets the user download, install or
 * share it. initUI reads the app id, requests the detail and the suggestion list, and registers a
 * receiver for download broadcasts. Every server answer comes back through onDataResponse or
 * onError, keyed by data key. The appInfo field holds the shared state: the detail response, the
 * download receiver and the install check all set its status, and changeStatus turns that status
 * into whichever of the download button, progress bar or install button is visible. Shares go
 * through ShareHelpUtil, whose callback reports the outcome to the server.
 */
package com.mellerex.act.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.MD5;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.EllipsizingTextView;
import cn.mellerex.framework.android.view.NoScrollGridView;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.Manifest;
import com.mellerex.act.R;
import com.mellerex.act.adapter.AppsGridListAdapter;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.bean.DownloadTaskInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AppsDataProvider;
import com.mellerex.act.data.provider.DownloadDataProvider;
import com.mellerex.act.data.provider.UMShareDataProvider;
import com.mellerex.act.utils.ShareHelpUtil;
import com.mellerex.act.view.AnimatingProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareHelpUtil.ShareResultCallBack {

    /**
     * Message codes for the handler below; a tap on the description posts one of them to switch
     * between the collapsed and the full text.
     */
    private final int COLLAPSE_DESC = 1;
    private final int EXPANS_DESC = 2;

    @ViewItem(id = R.id.icon)
    private ImageView vIcon;
    @ViewItem(id = R.id.name)
    private TextView vName;
    @ViewItem(id = R.id.version)
    private TextView vVersion;
    @ViewItem(id = R.id.size)
    private TextView vSize;
    @ViewItem(id = R.id.count)
    private TextView vCount;
    @ViewItem(clickable = true, id = R.id.desc)
    private EllipsizingTextView vDesc;
    @ViewItem(id = R.id.progress)
    private AnimatingProgressBar vProgress;
    @ViewItem(id = R.id.guest_apps, itemClickable = true)
    private NoScrollGridView vGuestApps;
    @ViewItem(clickable = true, id = R.id.download)
    private View vDownload;
    @ViewItem(clickable = true, id = R.id.install)
    private View vInstall;
    @ViewItem(id = R.id.snap_list)
    private LinearLayout vSnapList;
    @ViewItem(id = R.id.feibi_tips)
    private TextView vFeibiTips;

    @ViewItem(clickable = true, id = R.id.share)
    private View vShare;
    @ViewItem(clickable = true, id = R.id.share_layer)
    private View vShareLayer;

    private DownloadDataProvider downloadDataProvider;
    private AppsDataProvider appsDataProvider;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<AppInfo> guestApp;
    /**
     * Tracks whether the description is expanded; the handler flips it, so the next tap on the
     * description chooses the opposite message.
     */
    private boolean isShowAllDes = false;

    /**
     * Detail of the app shown; it stays null until the first detail response, so share, download
     * and install clicks do nothing before then.
     */
    private AppInfo appInfo;

    /**
     * Downloaded packages live here, named by the MD5 of their download URL; the download and
     * install branches must build the same name.
     */
    private File apksFolder = new File(LittleOneApplication.getAppDataFolderPath(), Consts.APKS_FOLDER);
    private int appId;

    private Receiver receiver = new Receiver();

    private AppsGridListAdapter appsGridListAdapter;
    private String shareUrl;
    private ShareHelpUtil shareUtil;
    private UMShareDataProvider shareDataProvider;

    /**
     * Created on the main thread together with the activity, so its messages are handled there and
     * may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COLLAPSE_DESC:
                vDesc.setMaxLines(2);
                isShowAllDes = false;
                break;
            case EXPANS_DESC:
                // A large line limit shows the whole description.
                vDesc.setMaxLines(1000);
                isShowAllDes = true;
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_detail);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        shareUtil = new ShareHelpUtil(this);
        shareUtil.initSharePlats();
        shareDataProvider = new UMShareDataProvider(this);
    }

    @Override
    public void initUI() {
        // A missing id falls back to 0. A missing share URL falls back to a page built from the
        // server URL, this id and the user's mobile number.
        appId = getIntent().getIntExtra(Consts.ParamKey.APP_ID, 0);
        shareUrl = getIntent().getStringExtra(Consts.ParamKey.URL);
        if (Utils.isEmpty(shareUrl)) {
            shareUrl = spu.getServerUrl() + "/smallOne/appDetail.do?contentId=" + appId + "&phoneNum=" + spu.getMobile();
        }
        Log.d(TAG, "shareUrl==" + shareUrl);
        appsDataProvider = new AppsDataProvider(this);
        downloadDataProvider = new DownloadDataProvider(this);
        showProgressDialog();
        // Both requests run at once and answer in onDataResponse; whichever answer comes first
        // dismisses the progress dialog shown above.
        appsDataProvider.getAppDetail(appId, this);
        appsDataProvider.getAppList(3, this);

        if (guestApp != null) {
            appsGridListAdapter = new AppsGridListAdapter(this);
            appsGridListAdapter.setData(guestApp);
            vGuestApps.setAdapter(appsGridListAdapter);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Consts.Action.DOWNLOAD_PROGRESS);
        intentFilter.addAction(Consts.Action.DOWNLOAD_SUCCESS);
        intentFilter.addAction(Consts.Action.DOWNLOAD_FAILED);
        // Only broadcasters holding this permission reach the receiver, and the null scheduler
        // means onReceive runs on the main thread; onDestroy unregisters it.
        registerReceiver(receiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share: {
            if (appInfo != null) {
                // The share text is a remotely configured format string filled with the app name.
                String contentFormat = OnlineConfigAgent.getInstance().getConfigParams(this, Consts.UMENG_PARAM_APP_SHARE_CONTENT);
                String shareContent = String.format(contentFormat, appInfo.name);
                shareUtil.shareContent("小壹", R.drawable.ic_launcher, shareContent, 0, String.valueOf(appInfo.id), shareUrl, this);
            }
            break;
        }
        case R.id.desc:
            if (!isShowAllDes) {
                handler.sendEmptyMessage(EXPANS_DESC);
            } else {
                handler.sendEmptyMessage(COLLAPSE_DESC);
            }
            break;
        case R.id.download:// 下载
            if (appInfo != null) {
                // Downloads to apksFolder/<MD5 of URL>.apk; progress and the final result come
                // back as broadcasts handled by Receiver.
                File file = new File(apksFolder, MD5.crypt(appInfo.url) + ".apk");
                DownloadTaskInfo info = new DownloadTaskInfo(appInfo.id, appInfo.url, file);
                downloadDataProvider.downloadFile(info, false, null);
            }
            break;
        case R.id.install:// 安装
            // Status 2 means the download finished; if the file has been deleted since, the status
            // drops back to 0 so the download button reappears.
            if (appInfo != null && appInfo.status == 2) {
                File file = new File(apksFolder, MD5.crypt(appInfo.url) + ".apk");
                if (!file.exists()) {// 不存在安装包，则重新变为未下载状态
                    appInfo.status = 0;
                    changeStatus();
                    showToast("没找到" + appInfo.name + "的安装包，请重新下载");
                    return;
                }
                installApk(file);
            }
            break;
        case R.id.share_layer:
            vShareLayer.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.guest_apps:// 猜你喜欢
            // The grid's item id is used as the app id, and this same screen reloads with that
            // app's detail instead of opening a new one.
            appId = Long.valueOf(id).intValue();
            showProgressDialog();
            appsDataProvider.getAppDetail(appId, this);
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
                // Result 1 is success; the grid is rebuilt with a new adapter each time the list
                // arrives.
                guestApp = (List<AppInfo>) ((Result<?>) data).data;
                appsGridListAdapter = new AppsGridListAdapter(this);
                appsGridListAdapter.setData(guestApp);
                vGuestApps.setAdapter(appsGridListAdapter);
                break;
            default:
                break;
            }
            break;
        case AppsDataProvider.DATA_KEY_GET_APP_DETAIL:
            switch (result) {
            case 1:
                appInfo = (AppInfo) ((Result<?>) data).data;
                // The status sent by the server chooses the action button before the fields are
                // filled in.
                changeStatus();
                imageLoader.displayImage(appInfo.icon, vIcon);
                vName.setText(appInfo.name);
                vVersion.setText(appInfo.version);
                vSize.setText(appInfo.size);
                vCount.setText(appInfo.count + "次");
                vDesc.setText(Html.fromHtml(appInfo.desc));
                // A newly loaded detail always starts collapsed at two lines.
                vDesc.setMaxLines(2);
                vFeibiTips.setText(Html.fromHtml(getString(R.string.download_get_n_feibi, appInfo.feibi)));
                // Screenshots of a previously shown app are removed before the new ones are added,
                // since onItemClick reuses this screen.
                vSnapList.removeAllViews();

                if (!Utils.collectionIsNullOrEmpty(appInfo.snapList)) {
                    for (String snapUrl : appInfo.snapList) {
                        View vSnapItem = getLayoutInflater().inflate(R.layout.item_snap, null);
                        ImageView vSnap = (ImageView) vSnapItem.findViewById(R.id.snap);
                        imageLoader.displayImage(snapUrl, vSnap);
                        vSnapList.addView(vSnapItem);
                    }
                    ((ViewGroup) vSnapList.getParent()).setVisibility(View.VISIBLE);
                }
                break;
            // -3 means the server has no app with this id, so the screen closes.
            case -3:
                showToast("没找到此应用");
                finish();
                break;
            default:
                break;
            }
            break;
        case UMShareDataProvider.DATA_KEY_SMS_SHARE:
            if (result == 1) {
                // The server returns the user's new point balance as a string; it is parsed and
                // stored, and REFRESH_FEIBI is broadcast.
                String integral = (String) ((Result<?>) data).data;
                spu.setIntegral(Integer.parseInt(integral));
                sendBroadcast(new Intent(Consts.Action.REFRESH_FEIBI));
            }
            break;
        case UMShareDataProvider.DATA_KEY_UMSHARE:
            if (result == 1) {
                String integral = (String) ((Result<?>) data).data;
                spu.setIntegral(Integer.parseInt(integral));
                sendBroadcast(new Intent(Consts.Action.REFRESH_FEIBI));
            }
            break;
        default:
            break;
        }
        // Runs for every data key, share reports included, so any answer dismisses the progress
        // dialog.
        dismissProgressDialog();
    }

    @Override
    public void onError(String dataKey, Throwable e) {
        switch (dataKey) {
        // Only a failed detail load closes the screen; errors for other keys are ignored.
        case AppsDataProvider.DATA_KEY_GET_APP_DETAIL:
            showToast("数据加载失败");
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Hides all three controls, then shows the one that matches status: 0 the download button, 1
     * the progress bar, 2 the install button. Any other value leaves all three hidden.
     */
    private void changeStatus() {
        vProgress.setVisibility(View.GONE);
        vInstall.setVisibility(View.GONE);
        vDownload.setVisibility(View.GONE);
        switch (appInfo.status) {
        case 0:
            vDownload.setVisibility(View.VISIBLE);
            break;
        case 1:
            vProgress.setVisibility(View.VISIBLE);
            break;
        case 2:
            vInstall.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the file to the system package installer through the package-archive MIME type.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Matches broadcasts to the app shown by download URL; broadcasts for other apps, or ones that
     * arrive before appInfo is loaded, are ignored.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case Consts.Action.DOWNLOAD_PROGRESS:
                String url = intent.getStringExtra(Consts.ParamKey.URL);
                if (appInfo != null && appInfo.url.equals(url)) {
                    int progress = intent.getIntExtra(Consts.ParamKey.PROGRESS, 0);
                    // Any progress broadcast moves the app to status 1, so changeStatus shows the
                    // progress bar.
                    appInfo.status = 1;
                    appInfo.downloadProgress = progress;
                    if (vProgress.getProgress() != progress) {
                        vProgress.setProgress(progress);
                    }
                    changeStatus();
                }
                break;
            case Consts.Action.DOWNLOAD_SUCCESS:
                DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) intent.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
                if (appInfo != null && appInfo.url.equals(downloadTaskInfo.url)) {
                    appInfo.status = 2;
                    changeStatus();
                }
                break;
            // A failed download returns the app to status 0, which shows the download button
            // again.
            case Consts.Action.DOWNLOAD_FAILED:
                downloadTaskInfo = (DownloadTaskInfo) intent.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
                if (appInfo != null && appInfo.url.equals(downloadTaskInfo.url)) {
                    showToast("下载失败");
                    appInfo.status = 0;
                    changeStatus();
                }
                break;
            default:
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initUI, so broadcasts no longer reach this destroyed
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** 以下为友盟的SDK分享 **/
    private UMSocialService mController = null;

    /**
     * SSO sign-in hands its result back through this activity. The handler for the request code
     * completes the authorization, and a null handler means the result does not belong to the
     * share SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO分享必须的代码 **/
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * 分享结束后的回调方法
     * 
     * @param state 分享状态 "1" 表示分享成功
     * @param type 分享方式
     */
    @Override
    public void shareSuccessCallBack(String state, String type) {
        // Reports the outcome to the server whether the share succeeded or not. accessToken is the
        // MD5 of the remotely configured key joined to the same timestamp that is sent as
        // timeCode.
        if ("1".equals(state)) {
            showToast("分享成功");
        } else {
            showToast("分享失败");
        }
        Map<String, String> map = new HashMap<String, String>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // 时间戳.
        map.put("timeCode", timeStamp);
        // 密钥.
        map.put("accessToken", MD5.crypt(OnlineConfigAgent.getInstance().getConfigParams(this, "interface_key") + timeStamp));
        map.put("phoneNum", spu.getMobile());
        // appInfo is read here, so this relies on sharing having started only after the detail
        // loaded, which onClick checks.
        map.put("appId", appInfo.id + "");
        map.put("state", state);
        map.put("type", type);
        // The server's answer arrives in onDataResponse under a share data key.
        shareDataProvider.platformShare(map, this);

    }
}

/*
 * Shows a page of apps with per-row download progress; the host supplies the app list and the
 * click listeners. initUI binds the list to an adapter and registers a receiver for download
 * broadcasts. The receiver finds a row's progress bar by a view tag equal to the download URL,
 * reads the row's AppInfo stored under the R.id.app_info tag, and updates its status. A finished
 * download is reported to the server, whose answer arrives in onDataResponse.
 */
package com.mellerex.act.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.view.NoScrollListView;

import com.mellerex.act.Manifest;
import com.mellerex.act.R;
import com.mellerex.act.adapter.AppsDownloadListAdapter;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.bean.DownloadTaskInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AppsDataProvider;
import com.mellerex.act.view.DownloadProgressBar;

import java.util.List;

/**
 * The lint check is suppressed because the fragment takes its arguments through a constructor
 * instead of a Bundle.
 */
@SuppressLint("ValidFragment")
public class AppsListPageFragment extends BaseFragment {

    @ViewItem(id = R.id.app_list)
    private NoScrollListView vAppList;

    private AppsDownloadListAdapter appsDownloadListAdapter;
    private List<AppInfo> appsList;
    private View.OnClickListener onClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Receiver receiver = new Receiver();
    private AppsDataProvider appsDataProvider;

    /**
     * The host supplies the apps and the listeners; in initUI the adapter receives onClickListener
     * and the list receives onItemClickListener.
     */
    public AppsListPageFragment(List<AppInfo> appsList, View.OnClickListener onClickListener, AdapterView.OnItemClickListener onItemClickListener) {
        this.appsList = appsList;
        this.onClickListener = onClickListener;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Empty constructor so the system can re-create the fragment; when it is used, the list and
     * the listeners stay null.
     */
    public AppsListPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_apps_list_page, inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {
        appsDataProvider = new AppsDataProvider(getActivity());
        appsDownloadListAdapter = new AppsDownloadListAdapter(getActivity(), onClickListener);
        appsDownloadListAdapter.setData(appsList);
        vAppList.setAdapter(appsDownloadListAdapter);
        vAppList.setOnItemClickListener(onItemClickListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Consts.Action.DOWNLOAD_PROGRESS);
        intentFilter.addAction(Consts.Action.DOWNLOAD_SUCCESS);
        intentFilter.addAction(Consts.Action.DOWNLOAD_FAILED);
        // Registered on the host activity with the permission that broadcasters must hold;
        // onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(receiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    public void onDataResponse(String dataKey, int result, Object data) {
        switch (dataKey) {
        case AppsDataProvider.DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD:
            // The data is treated as a message string and shown, then RELOAD_FEIBI is broadcast.
            showToast((String) data);
            getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_FEIBI));
            break;
        default:
            break;
        }

    }

    @Override
    public void onError(String dataKey, Throwable e) {
        switch (dataKey) {
        case AppsDataProvider.DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD:
            showToast(e.getMessage());
            break;
        default:
            break;
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadProgressBar vProgress;
            String url;
            switch (intent.getAction()) {
            case Consts.Action.DOWNLOAD_PROGRESS:
                url = intent.getStringExtra(Consts.ParamKey.URL);
                int progress = intent.getIntExtra(Consts.ParamKey.PROGRESS, 0);
                // A URL with no matching view in the list yields null, and the broadcast is
                // dropped.
                vProgress = (DownloadProgressBar) vAppList.findViewWithTag(url);
                if (vProgress != null) {
                    // Updating the shared AppInfo keeps status 1 and the progress in the list
                    // data, not only on the bar.
                    AppInfo appInfo = (AppInfo) vProgress.getTag(R.id.app_info);
                    appInfo.status = 1;
                    appInfo.downloadProgress = progress;
                    if (vProgress.getProgress() != progress) {
                        vProgress.setProgress(progress);
                    }
                }
                break;
            case Consts.Action.DOWNLOAD_SUCCESS:
                DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) intent.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
                vProgress = (DownloadProgressBar) vAppList.findViewWithTag(downloadTaskInfo.url);
                if (vProgress != null) {
                    AppInfo appInfo = (AppInfo) vProgress.getTag(R.id.app_info);
                    appInfo.status = 2;
                    // Status 2 marks the app as downloaded; the download is recorded for this
                    // user's mobile number, and the list is redrawn to show the new status.
                    appsDataProvider.submitDownloadAppRecord(spu.getMobile(), downloadTaskInfo.id, AppsListPageFragment.this);
                    appsDownloadListAdapter.notifyDataSetChanged();
                }
                break;
            case Consts.Action.DOWNLOAD_FAILED:
                downloadTaskInfo = (DownloadTaskInfo) intent.getSerializableExtra(Consts.ParamKey.DOWNLOAD_TASK);
                vProgress = (DownloadProgressBar) vAppList.findViewWithTag(downloadTaskInfo.url);
                if (vProgress != null) {
                    // Status 0 returns the row to its not-downloaded state, and
                    // notifyDataSetChanged redraws the list from the updated data.
                    vProgress.setProgress(-1);
                    AppInfo appInfo = (AppInfo) vProgress.getTag(R.id.app_info);
                    appInfo.status = 0;
                    appsDownloadListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Uses getActivity() as initUI does, because the receiver was registered on the activity,
        // not on the fragment.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}

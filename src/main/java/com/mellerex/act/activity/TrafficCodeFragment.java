/*
 * Lists traffic codes and lets the user activate a typed code. The list comes from the constructor
 * or from setTrafficCodes and is shown through TrafficCodeListAdapter, which initUI creates.
 * Pressing active sends the user's mobile and the code to TrafficRedPackageDataProvider. The
 * listener dismisses the progress dialog and shows the outcome in a dialog, and a hosting
 * TrafficRedPackageActivity is asked to refresh its codes.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.view.NoScrollListView;

import com.mellerex.act.R;
import com.mellerex.act.adapter.TrafficCodeListAdapter;
import com.mellerex.act.bean.TrafficCode;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;

import java.util.ArrayList;
import java.util.List;

public class TrafficCodeFragment extends BaseFragment implements View.OnClickListener
{
    private List<TrafficCode> trafficCodes = new ArrayList<TrafficCode>();

    @ViewItem(id = R.id.list)
    private NoScrollListView vList;

    @ViewItem(id = R.id.code)
    private EditText vCode;

    @ViewItem(clickable = true, id = R.id.active)
    private Button vActive;

    private TrafficRedPackageDataProvider trafficRedPackageDataProvider;
    private TrafficCodeListAdapter trafficCodeListAdapter;

    /**
     * Leaves the empty list in place, so no codes show until setTrafficCodes supplies them.
     */
    public TrafficCodeFragment()
    {

    }

    /**
     * Keeps the given list as is; initUI hands it to the adapter.
     */
    public TrafficCodeFragment(List<TrafficCode> trafficCodes)
    {
        this.trafficCodes = trafficCodes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_traffic_code_list, inflater, container,
                savedInstanceState);
    }

    @Override
    public void initUI()
    {
        // The adapter is created only here, so setTrafficCodes must not run before initUI.
        trafficRedPackageDataProvider = new TrafficRedPackageDataProvider(getActivity());
        trafficCodeListAdapter = new TrafficCodeListAdapter(getActivity());
        trafficCodeListAdapter.setData(trafficCodes);
        vList.setAdapter(trafficCodeListAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.active:
                // Both the error and the response callbacks dismiss this dialog.
                showProgressDialog("请求加载中。");
                trafficRedPackageDataProvider.activeTrafficCode(spu.getMobile(), vCode.getText()
                        .toString(), new IDataListener<Result<String>>()
                {

                    @Override
                    public void onProgress(String dataKey, String message, int progress, int total)
                    {
                    }

                    @Override
                    public void onError(String dataKey, Throwable e)
                    {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onDataResponse(String dataKey, int result, Result<String> data)
                    {
                        dismissProgressDialog();
                        // Result 1 is success; for any other result, data.data holds the message
                        // shown to the user.
                        switch (result)
                        {
                            case 1:
                                showMessageDialog(null, "激活成功", "确认", R.color.dialog_confirm, null);
                                break;

                            default:
                                showMessageDialog(null, data.data, "确认", R.color.dialog_confirm,
                                        null);
                                break;
                        }
                        // The refresh runs after success or failure, but only when the host is
                        // TrafficRedPackageActivity. onError does not refresh.
                        if (getActivity() instanceof TrafficRedPackageActivity)
                            ((TrafficRedPackageActivity) getActivity()).refreshTrafficCode();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Replaces both the field and the adapter data, then redraws the list.
     */
    public void setTrafficCodes(List<TrafficCode> trafficCodes)
    {
        this.trafficCodes = trafficCodes;
        trafficCodeListAdapter.setData(trafficCodes);
        trafficCodeListAdapter.notifyDataSetChanged();
    }
}

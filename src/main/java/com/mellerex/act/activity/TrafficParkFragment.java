/*
 * Shows a grid of park index entries fetched from a data provider and handles a tap on an entry
 * according to its type. initUI attaches the adapter to the grid and then requests the index,
 * passing this fragment as the listener. onDataResponse then fills the grid or hides it, and
 * onError hides it and shows a message dialog. A tap opens a web page with a MAC token in the
 * query string, starts an in-app activity named by the entry, or shows a notice dialog.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.framework.android.view.NoScrollGridView;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.TrafficParkIndexGridAdapter;
import com.mellerex.act.bean.ParkIndex;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;
import com.mellerex.act.utils.MacUtil;

import java.util.List;

public class TrafficParkFragment extends BaseFragment<Result<List<ParkIndex>>>
	implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewItem(id = R.id.index_grid, itemClickable = true)
	private NoScrollGridView vIndexGridView;

	private TrafficParkIndexGridAdapter trafficParkIndexGridAdapter;

	private TrafficRedPackageDataProvider trafficRedPackageDataProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return setContentView(R.layout.fragment_traffic_park, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		trafficParkIndexGridAdapter = new TrafficParkIndexGridAdapter(getActivity());
		// The adapter is bound before the request goes out, so it is already in place when
		// onDataResponse hands it data.
		vIndexGridView.setAdapter(trafficParkIndexGridAdapter);

		trafficRedPackageDataProvider = new TrafficRedPackageDataProvider(getActivity());
		// Passing this routes the result to onDataResponse or onError below.
		trafficRedPackageDataProvider.getTrafficParkIndex(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, so the cast holds only while the adapter stores
		// ParkIndex objects.
		ParkIndex parkIndex = (ParkIndex) parent.getItemAtPosition(position);

		// Type values other than 1, 2 and 3 fall through the switch and the tap does nothing.
		switch (parkIndex.type) {
			case 1:
				//网页
				Intent intent = new Intent(getActivity(), WebViewHolderAcitvity.class);
                try {
                    // The token is the MAC of "littleOneApp|" plus the stored mobile. Any
                    // exception here or from startActivity is caught, and no page opens.
                    String token = MacUtil.genMac("littleOneApp|" + spu.getMobile(),
                        "MAC_KEY_PLACEHOLDER");
                    // For url "u" the result is
                    // "u?accessToken=T&qudaohao=littleOneApp&phoneNum=M". String.valueOf turns a
                    // null url into the text "null".
                    StringBuilder url = new StringBuilder(String.valueOf(parkIndex.url)).append("?")
                        .append("accessToken=").append(token).append("&")
                        .append("qudaohao=littleOneApp&").append("phoneNum=")
                        .append(spu.getMobile());
                    intent.putExtra(Consts.ParamKey.URL, url.toString());
                    startActivity(intent);
                } catch (Exception e) {
                    // the page is simply not opened when the token cannot be generated
                }
				break;

			case 2:
				//应用内界面
				try {
					// The action is the package name plus ".activity." plus the entry url, for
					// example "<package>.activity.Foo". If no activity answers to it,
					// startActivity throws and the error is only logged.
					intent = new Intent(LittleOneApplication.getInstance().getPackageName()
						+".activity."+parkIndex.url);
					startActivity(intent);
				}
				catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				break;

			// An empty msg falls back to the default notice text.
			case 3:
				//弹框提示
				showMessageDialog(
					"温馨提示",
					Utils.isEmpty(parkIndex.msg) ? "敬请期待！" : parkIndex.msg,
					"确定", R.color.dialog_confirm,
					new MessageDialogFragment.Button1ClickListener() {
						@Override
						public void onClick(MessageDialogFragment fragment) {
							fragment.dismissAllowingStateLoss();
						}
					}
				);

				break;
		}
	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<List<ParkIndex>> parkIndexResult) {
		switch (dataKey) {
			case TrafficRedPackageDataProvider.DATA_KEY_GET_TRAFFIC_PARK_INDEX:
				switch(result) {
					// Only result 1 fills and shows the grid. Any other result code hides it.
					case 1:
						trafficParkIndexGridAdapter.setData(parkIndexResult.data);
						trafficParkIndexGridAdapter.notifyDataSetChanged();
						vIndexGridView.setVisibility(View.VISIBLE);
						break;

					default:
						vIndexGridView.setVisibility(View.GONE);
						break;
				}


				break;
		}

		// Runs for every data key, including keys this switch does not handle.
		dismissProgressDialog();
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		// The grid is hidden so that no stale or empty entries stay on screen behind the error
		// dialog.
		vIndexGridView.setVisibility(View.GONE);

		showMessageDialog(
			"温馨提示",
			"数据加载失败，请稍后再试。",
			"确定", R.color.dialog_confirm,
			new MessageDialogFragment.Button1ClickListener() {
				@Override
				public void onClick(MessageDialogFragment fragment) {
					fragment.dismissAllowingStateLoss();
				}
			}
		);
	}
}

/*
 * Shows the user's daily sign-in status and lets them sign in with one tap. onCreate loads the
 * status through SignDataProvider under a progress dialog. Tapping the sign image calls sign,
 * whose reply updates the image and then reloads the status so the day and coin counts stay
 * current.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.R;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.SignDataProvider;

/**
 * 幸福宝积点
 * 
 */
public class SignActivity extends BaseActionBarActivity implements View.OnClickListener {

	@ViewItem(id = R.id.iv_sign, clickable = true)
	private ImageView vSign;
	@ViewItem(id = R.id.tv_sign_day_02)
	private TextView vSignDay;
	@ViewItem(id = R.id.tv_sign_feibi_02)
	private TextView vSignFeibi;

	private SignDataProvider signDataProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setDisplayShowCustomEnabled(true);
		setContentView(R.layout.layout_sign);
		signDataProvider = new SignDataProvider(this);
		loadSignMsg();
	}

	@Override
	public void initUI() {

	}

	private void loadSignMsg() {
		showProgressDialog();
		signDataProvider.signMsg(new IDataListener<Result<Object>>() {

			@Override
			public void onProgress(String dataKey, String message, int current, int total) {
			}

			@Override
			public void onError(String dataKey, Throwable e) {
				dismissProgressDialog();
				showToast("数据加载失败");
			}

			@Override
			public void onDataResponse(String dataKey, int result, Result<Object> response) {
				dismissProgressDialog();
				if (result == 1) {
					// On result 1, data holds three items: whether today is already signed, then
					// the day count and the coin text, both as strings; any other result leaves
					// the views unchanged.
					Object[] objects = (Object[]) response.data;
					if ((Boolean) objects[0]) {
						vSign.setImageResource(R.drawable.btn_sign_03);
					} else {
						vSign.setImageResource(R.drawable.btn_sign_02);
					}
					vSignDay.setText((String) objects[1]);
					vSignFeibi.setText((String) objects[2]);
				}
			}

		});
	}

	private void sign() {
		signDataProvider.daySign2(new IDataListener<Result<Object>>() {

			@Override
			public void onProgress(String dataKey, String message, int current, int total) {
			}

			@Override
			public void onError(String dataKey, Throwable e) {

			}

			@Override
			public void onDataResponse(String dataKey, int result, Result<Object> response) {
				// Here data is a Boolean. True switches to the signed image and tells other
				// screens to reload the coin total; false shows the server's description instead.
				if ((Boolean) (response.data)) {
					vSign.setImageResource(R.drawable.btn_sign_03);

					sendBroadcast(new Intent(Consts.Action.RELOAD_FEIBI));
				} else {
					showToast(response.desc);
				}
				// The reload runs for both outcomes, so the shown counts follow the server's
				// latest state.
				loadSignMsg();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sign:
			sign();
			break;
		}
	}

}

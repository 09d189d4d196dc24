/*
 * Shows a confirmation screen whose text is an HTML-formatted string resource. onClick ignores
 * which view was clicked and finishes the activity, returning to whatever screen is below it.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;

public class FlyRedMsgSendSucActivity extends BaseActionBarActivity implements View.OnClickListener {

	@ViewItem(id = R.id.textview)
	private TextView textView;

	@ViewItem(id = R.id.button, clickable = true)
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_push_red_message_suc);
	}

	@Override
	public void initUI() {
		textView.setText(Html.fromHtml(getResources().getString(R.string.send_red_msg_suc)));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}

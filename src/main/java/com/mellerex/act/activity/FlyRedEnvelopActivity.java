/*
 * Offers a fixed grid of envelope values in which one cell at a time can be selected. A tap on the
 * selected cell clears it, and a tap on another cell moves the selection there. The send button
 * requires a selection and starts FlyFriendSelectActivity with the chosen value, not its index, as
 * RED_VALUE.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;
import com.mellerex.act.adapter.RedEnvelopAdapter;
import com.mellerex.act.common.Consts;

import java.util.ArrayList;

public class FlyRedEnvelopActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewItem(id = R.id.main_gridview, itemClickable = true)
	private GridView gridView;

	private RedEnvelopAdapter redAdapter;
	private ArrayList<Integer> dataList;

	@ViewItem(id = R.id.send_btn, clickable = true)
	private Button sendBtn;
	
	/**
	 * Mirrors the adapter's selected position; -1 means none is selected and blocks sending.
	 */
	private int selectItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_red_envlope);
	}

	@Override
	public void initUI() {

		dataList = new ArrayList<Integer>();
		dataList.add(10);
		dataList.add(20);
		dataList.add(30);
		dataList.add(50);
		dataList.add(80);
		dataList.add(100);
		redAdapter = new RedEnvelopAdapter(this);
		redAdapter.setData(dataList);
		gridView.setAdapter(redAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			if(selectItem == -1){
				showToast("请先选择红包面值");
				return;
			}
			Intent it = new Intent(FlyRedEnvelopActivity.this,FlyFriendSelectActivity.class);
			it.putExtra(Consts.ParamKey.RED_VALUE, dataList.get(selectItem));
			startActivity(it);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Tapping the selected cell again clears the selection in both the adapter and this
		// activity.
		if (redAdapter.getSelectedItem() == pos) {
			redAdapter.setSelectedItem(-1);
			selectItem = -1;
		} else {
			redAdapter.setSelectedItem(pos);
			selectItem = pos;
		}
		redAdapter.notifyDataSetChanged();
	}

}

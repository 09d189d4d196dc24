/*
 * Lets the user pick contacts from the device address book and returns them to the caller.
 * Contacts load on a background thread, are sorted by pinyin and reach the main thread through
 * handler message 1; phones passed in by the caller start out selected. Typing filters by phone
 * prefix or by name. In balance mode each selection costs redValue out of leftIntergal, and the
 * adapter's canCheck flag tracks whether one more selection is affordable. Send returns the
 * selected FriendsInfo objects with result code 1; cancel returns code 2.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.adapter.FriendSortAdapter;
import com.mellerex.act.bean.FriendsInfo;
import com.mellerex.act.bean.SortModel;
import com.mellerex.act.common.Consts;
import com.mellerex.act.utils.CharacterParser;
import com.mellerex.act.utils.ContactHelpUtil;
import com.mellerex.act.utils.PinyinComparator;
import com.mellerex.act.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectActivity extends BaseActionBarActivity<Result<Object>> implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ContactHelpUtil contactHelp;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	@ViewItem(id = R.id.item_list, itemClickable = true)
	private ListView vListView;
	@ViewItem(id = R.id.filter_edit)
	private ClearEditText searchEditText;

	@ViewItem(clickable = true, id = R.id.btn_cancel)
	private Button cancelBtn;// 取消
	@ViewItem(clickable = true, id = R.id.btn_send)
	private Button sendBtn;// 发送

	private List<SortModel> dataList = new ArrayList<SortModel>();
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator = new PinyinComparator();
	private FriendSortAdapter sortAdapter;

	private List<String> phoneList;
	/**
	 * Set from the FLAG extra; only when true are redValue and leftIntergal read and updated.
	 */
	private boolean spendsFeibi = false;// false:不需要计算选中好友的飞币数量
	private int redValue;
	/**
	 * Remaining balance; drops by redValue on each check and rises by redValue on each uncheck.
	 */
	private int leftIntergal;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_select);
	}

	@Override
	public void initUI()
	{
		spendsFeibi = getIntent().getBooleanExtra(Consts.ParamKey.FLAG, false);
		// Phones to start selected; the loader iterates this list, so callers pass the extra even
		// when it is empty.
		phoneList = getIntent().getStringArrayListExtra(Consts.ParamKey.EXTRA_PHONES);
		if (spendsFeibi)
		{
			redValue = getIntent().getIntExtra(Consts.ParamKey.RED_VALUE, 0);
			leftIntergal = getIntent().getIntExtra(Consts.ParamKey.FEIBI, 0);
		}
		characterParser = CharacterParser.getInstance();
		contactHelp = ContactHelpUtil.getInstance(this);
		LayoutInflater.from(this);
		searchEditText.setPadding(10, 0, 10, 0);
		searchEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		sortAdapter = new FriendSortAdapter(this, this, true);
		sortAdapter.setData(dataList);
		// Starts true; the balance checks in onItemClick and onClick clear it once the balance
		// falls below the cost of one more selection.
		sortAdapter.canCheck = true;
		vListView.setAdapter(sortAdapter);
		searchEditText.setHint("请输入关键字");
		/**
		 * 根据输入框输入值的改变来过滤搜索
		 */
		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		getFrindsData();
	}

	public void getFrindsData()
	{
		Thread thd = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				// A contact is preselected only when its phone string equals a passed phone
				// exactly.
				dataList = contactHelp.queryContatcs();
				Collections.sort(dataList, pinyinComparator);
				for (SortModel mode : dataList)
				{
					for (String item : phoneList)
					{
						if (mode.getFriend().phone.equals(item))
							mode.getFriend().isSelect = true;
					}
				}
				// Only the UI thread may touch the adapter, so the thread hands off through
				// handler instead of refreshing the list itself.
				handler.obtainMessage(1).sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thd.start();
		showProgressDialog("");

	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so its
	 * messages run there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					sortAdapter.setData(dataList);
					sortAdapter.notifyDataSetChanged();
					dismissProgressDialog();
					break;
			}
		}

	};

	/**
	 * 按号码或姓名（拼音）过滤联系人
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr))
		{
			// An empty filter shows the full list again.
			filterDateList = dataList;
		}
		else
		{
			filterDateList.clear();
			if (Utils.isPhoneNumber(filterStr))
			{
				for (SortModel sortModel : dataList)
				{
					String phone = sortModel.getFriend().phone;
					// Prefix match, e.g. filter "138" keeps every contact whose phone starts with
					// 138.
					if (phone.startsWith(filterStr))
					{
						filterDateList.add(sortModel);
					}
				}
			}
			else
			{
				for (SortModel sortModel : dataList)
				{
					String name = sortModel.getFriend().name;
					// A name matches if it contains the text, or if its pinyin spelling from
					// characterParser starts with it, so Latin letters can find Chinese names.
					if ((name.indexOf(filterStr) != -1) || characterParser.getSelling(name).startsWith(filterStr))
					{
						filterDateList.add(sortModel);
					}
				}
			}

		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		sortAdapter.setData(filterDateList);
		sortAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
		// A row tap toggles the row's box; a box disabled for want of balance takes no tap.
		boolean isChecked = !cb.isChecked();
		// Outside balance mode a row tap changes nothing. The filtered list holds the same
		// SortModel objects as dataList, so a flag set through the shown position still counts
		// when send reads dataList. Balance example: leftIntergal 20 and redValue 10; a check
		// leaves 10, still >= 10, so canCheck stays true; a second check leaves 0 and clears
		// canCheck; an uncheck restores 10 and sets it again.
		if (spendsFeibi && cb.isEnabled())
		{
			if (isChecked)
			{
				leftIntergal = leftIntergal - redValue;
			}
			else
			{
				leftIntergal = leftIntergal + redValue;
			}
			if (leftIntergal >= redValue)
			{
				sortAdapter.canCheck = true;
			}
			else
			{
				sortAdapter.canCheck = false;
			}
			sortAdapter.getData().get(position).getFriend().isSelect = isChecked;
			sortAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 选择
			case R.id.checkbox:
				CheckBox cb = (CheckBox) v;
				// A CheckBox has already flipped its state when its click listener runs, so this
				// is the new state.
				boolean isChecked = cb.isChecked();

				if (spendsFeibi)
				{
					if (isChecked)
					{
						leftIntergal = leftIntergal - redValue;
					}
					else
					{
						leftIntergal = leftIntergal + redValue;
					}
					if (leftIntergal >= redValue)
					{
						sortAdapter.canCheck = true;
					}
					else
					{
						sortAdapter.canCheck = false;
					}
				}

				// The adapter stores the row position as an Integer tag, and it indexes the list
				// the adapter currently shows.
				int pos = (Integer) cb.getTag();
				sortAdapter.getData().get(pos).getFriend().isSelect = isChecked;
				sortAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_send:
				ArrayList<FriendsInfo> list = new ArrayList<FriendsInfo>();
				// Reads the full list, not the filtered one, so selections hidden by the current
				// filter are still sent.
				for (SortModel item : dataList)
				{
					if (item.getFriend().isSelect)
					{
						list.add(item.getFriend());
					}
				}
				if (list.size() < 1)
				{
					showToast("请选择联系人");
				}
				else
				{
					Intent it = new Intent();
					it.putExtra(Consts.ParamKey.EXTRA_PHONES, list);
					// Result code 1 carries the chosen contacts under EXTRA_PHONES; code 2 below
					// means cancelled with no data.
					setResult(1, it);
					finish();
				}
				break;
			case R.id.btn_cancel:
				setResult(2, null);
				finish();
				break;
		}
	}
}

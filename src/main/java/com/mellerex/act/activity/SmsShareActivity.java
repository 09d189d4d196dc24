/*
 * Lets the user choose SMS recipients and send the share content through UMShareDataProvider. The
 * search box holds a comma-separated recipient list: the text watcher turns each comma-ended token
 * into a FriendsInfo in selectedContactList and drops entries whose text is deleted. The text
 * after the last comma filters the contacts, which are loaded and sorted on a background thread.
 * Recipients can be typed, tapped in the filtered list, or returned by a multi-phone picker
 * activity, whose result is merged back and rewrites the box. Send joins the phones and calls
 * smsShare, and a successful response finishes the activity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.adapter.FriendSortAdapter;
import com.mellerex.act.bean.FriendsInfo;
import com.mellerex.act.bean.SortModel;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.UMShareDataProvider;
import com.mellerex.act.utils.CharacterParser;
import com.mellerex.act.utils.ContactHelpUtil;
import com.mellerex.act.utils.PinyinComparator;
import com.mellerex.act.view.EmoticonsEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsShareActivity extends BaseActionBarActivity<Result<Object>>
		implements View.OnClickListener,AdapterView.OnItemClickListener {

	@ViewItem(id = R.id.item_list, itemClickable = true)
	private ListView vListView;
	@ViewItem(id = R.id.filter_edit)
	private EmoticonsEditText searchEditText;
	@ViewItem(id = R.id.textview)
	private TextView textview;
	@ViewItem(id = R.id.editText)
	private EditText editText;

	@ViewItem(clickable = true, id = R.id.btn_send)
	private Button sendBtn;
	@ViewItem(clickable = true, id = R.id.add_contact_btn)
	private Button addContactBtn;

	/**
	 * Read from the intent in initUI and shown in textview.
	 */
	private String smsContent;

	private int leftIntergal;
	private int redValue;
	/**
	 * Read from the intent and passed unchanged to every smsShare call.
	 */
	private String contentId;
	private String shareType;

	private FriendSortAdapter sortAdapter;
	/**
	 * Sorted contacts loaded by getFrindsData; filterData reads from it but never changes it.
	 */
	private List<SortModel> dataList = new ArrayList<SortModel>();
	/**
	 * Recipients matching the comma tokens in the box. Entries built from typed text have indb
	 * false, and launchMultiplePhonePicker forwards only entries with indb true.
	 */
	private List<FriendsInfo> selectedContactList = new ArrayList<FriendsInfo>();
	private CharacterParser characterParser;
	private UMShareDataProvider shareDataProvider;
	private ContactHelpUtil contactHelp;
	/**
	 * True while the filter key is non-empty; onItemClick ignores taps otherwise.
	 */
	private boolean flag = false;
	private PinyinComparator pinyinComparator = new PinyinComparator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_sms_share);
		shareDataProvider = new UMShareDataProvider(this);
	}

	@Override
	public void initUI() {
		smsContent = getIntent().getStringExtra(Consts.ParamKey.SMS_SHARE_CONTENT);
		contentId = getIntent().getStringExtra(Consts.ParamKey.SMS_SHARE_CONTENT_ID);
		shareType = getIntent().getStringExtra(Consts.ParamKey.SMS_SHARE_TYPE);
		textview.setText(smsContent);
		characterParser = CharacterParser.getInstance();
		contactHelp = ContactHelpUtil.getInstance(this);
		LayoutInflater.from(this);
		searchEditText.setPadding(10, 0, 10, 0);
		searchEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		searchEditText.setHint("输入的手机号码请以英文逗号隔开");

		sortAdapter = new FriendSortAdapter(this, this, false);
		sortAdapter.setData(dataList);
		sortAdapter.canCheck = true;
		vListView.setAdapter(sortAdapter);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A comma typed as the very first character clears the box, so no token ever
				// starts empty.
				if (start == 0) {
					CharSequence str = s.subSequence(start, start + count);
					if (str.toString().equals(",")) {
						searchEditText.setText("");
						searchEditText.setSelection(0);
						return;
					}
				}
				// A single typed comma after text closes the token before it.
				if (start > 0 && count == 1) {
					CharSequence str = s.subSequence(start, start + count);
					if (str.toString().equals(",")) {
						if (start > 0) {
							String prevChar = s.subSequence(start - 1, start).toString();
							// A second comma right after another one is removed by cutting the
							// text back to what precedes it.
							if (prevChar.equals(str.toString())) {
								searchEditText.setText(s.subSequence(0, start));
								searchEditText.setSelection(start);
								return;
							}
						}
						// The search starts before the token's last character to find the comma in
						// front of it. For "A,12345," with the comma at start 7, index is 1 and
						// phoneNumber is "12345"; with no earlier comma, index is -1 and the token
						// starts at 0.
						int index = s.toString().lastIndexOf(",", start - 2);
						String phoneNumber = s.toString().substring(index + 1,
								start);
						FriendsInfo info = new FriendsInfo();
						info.name= phoneNumber;
						info.phone = phoneNumber;
						info.indb = false;
						selectedContactList.add(info);
						// This setText re-enters the watcher with start 0, which reaches neither
						// branch above unless the whole text is one comma, so the entry is not
						// added twice.
						searchEditText.setText(s.toString());
						searchEditText.setSelection(start + 1);
					}
				}

				// Only the unfinished last token filters: "A,138" filters by "138". An empty key
				// clears flag, and the adapter is given an empty list.
				String key = s.toString();
				int lastIndex = s.toString().lastIndexOf(",");
				if (lastIndex >= 0)
					key = s.subSequence(lastIndex + 1, s.length()).toString();

				filterData(key);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				Log.i(TAG, "start==" + start + "count==" + count + "after=="
						+ after);

				// A deletion drops the entry of each comma-ended name whose text or comma it
				// touches: backspace at the end of "A,B," drops B, and deleting "A,B," drops both.
				// Each drop removes the first entry of that name; the break stops the for-each right
				// after the removal, so it never iterates over the changed list.
				int from = s.toString().lastIndexOf(",", start - 1) + 1;
				int end;
				// from begins at the token that holds the deletion start. A deletion that ends
				// inside an unterminated last token stops once indexOf finds no comma.
				while (after == 0 && count > 0 && from < start + count
						&& (end = s.toString().indexOf(",", from)) >= 0) {
					String delName = s.subSequence(from, end)
							.toString();
					Log.i(TAG, "-----delete count==" + delName);
					for (FriendsInfo info : selectedContactList) {
						if (info.name.equals(delName)) {
							selectedContactList.remove(info);
							break;
						}
					}
					from = end + 1;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		getFrindsData();
	}
	
	/**
	 * Queries contacts off the UI thread, sorts them with PinyinComparator, and posts what 1 so
	 * the handler dismisses the progress dialog shown right after start. dataList is replaced by a
	 * new list, while the adapter keeps the list set in initUI until filterData calls setData.
	 */
	public void getFrindsData() {

		Thread thd = new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				dataList = contactHelp.queryContatcs();
				Collections.sort(dataList, pinyinComparator);
				handler.obtainMessage(1).sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thd.start();
		showProgressDialog("");
		
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				break;

			}
		}

	};
	
	/**
	 * Keys that Utils.isPhoneNumber accepts match phone prefixes, so "138" keeps phones starting
	 * with 138. Other keys match any part of the name or a prefix of
	 * characterParser.getSelling(name). The matches are re-sorted and replace the adapter data.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			flag = false;
		} else {
			flag = true;
			filterDateList.clear();

			// 若输入的为数字，则进行电话号码过滤
			if (Utils.isPhoneNumber(filterStr)) {
				for (SortModel sortModel : dataList) {
					String phoneNumber = sortModel.getFriend().phone;
					if (phoneNumber.startsWith(filterStr)) {
						filterDateList.add(sortModel);
					}
				}
			} else {
				for (SortModel sortModel : dataList) {
					String name = sortModel.getFriend().name;
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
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
	
	/**
	 * Result 1 means success: the activity broadcasts REFRESH_FEIBI, shows a toast and closes. Any
	 * other result shows data.desc.
	 */
	@Override
	public void onDataResponse(String dataKey, int result,
			Result<Object> data) {
		dismissProgressDialog();
		switch (dataKey) {
		case UMShareDataProvider.DATA_KEY_SMS_SHARE:

			if (result == 1) {
				sendBroadcast(new Intent(Consts.Action.REFRESH_FEIBI));
				showToast("分享成功");
				finish();

			} else {
				showToast("分享失败"+data.desc);
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		dismissProgressDialog();
		showToast("分享失败");
	}

	/**
	 * Matched in onActivityResult to pick out the picker's reply.
	 */
	public static final int REQUEST_CODE_PICK = 109;

	/**
	 * Entries with indb true are passed as EXTRA_PHONES, so the picker starts with them; typed
	 * entries stay here and processPickResult keeps them.
	 */
	private void launchMultiplePhonePicker() {
		Intent intent = new Intent(Consts.Action.ACTION_GET_MULTIPLE_PHONES);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		ArrayList<String> phones=new ArrayList<String>();
		for(FriendsInfo info:selectedContactList){
			if(info.indb)phones.add(info.phone);
		}
		intent.putStringArrayListExtra(Consts.ParamKey.EXTRA_PHONES,phones);
	    startActivityForResult(intent, REQUEST_CODE_PICK);
	}
	
	/**
	 * The picker returns FriendsInfo objects under the same key. Each typed entry is inserted at
	 * index 0, which reverses their order: selected [t1, p1, t2] with picker result [p2] becomes
	 * [t2, t1, p2].
	 */
	private void processPickResult(Intent data) {
		ArrayList<FriendsInfo> temp = (ArrayList<FriendsInfo>) data.getExtras()
				.getSerializable(Consts.ParamKey.EXTRA_PHONES);
		for (FriendsInfo info : selectedContactList) {
			if (!info.indb) {
				temp.add(0, info);
			}
		}
		selectedContactList = temp;
		updateTitle();
	}

	/**
	 * Rewrites the box as "name," for each entry and puts the cursor at the end. The full
	 * replacement goes through the watcher with start 0 and after greater than 0, so no entry is
	 * added or dropped.
	 */
	private void updateTitle() {
		StringBuffer sb = new StringBuffer();
		for (FriendsInfo info : selectedContactList) {
			sb.append(info.name).append(",");
		}
		searchEditText.setText(sb.toString());
		searchEditText.setSelection(sb.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        case REQUEST_CODE_PICK:
	            // Only result code 1 with non-null data is merged; anything else leaves the
	            // selection unchanged.
	            if (resultCode == 1 && data != null)
	            	processPickResult(data);
	            break;
	    }
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The checkbox tag holds the row position in the adapter's current data, which may be a
		// filtered list.
		case R.id.checkbox:
			CheckBox vCheckBox = (CheckBox) v;
			boolean isChecked = vCheckBox.isChecked();
			int pos = (Integer) vCheckBox.getTag();
			SortModel sort=sortAdapter.getData().get(pos);
			sort.getFriend().isSelect = isChecked;
			sortAdapter.notifyDataSetChanged();
			break;
		case R.id.add_contact_btn:
			launchMultiplePhonePicker();
			break;
		case R.id.btn_send:
			// With no entries, the raw box text is sent as the single number only if it is longer
			// than 10 characters and PhoneUtils.getMobileSP returns a positive value.
			if(selectedContactList.size()<1){
				if(searchEditText.getText().toString().length()>10){
					if(PhoneUtils.getMobileSP(searchEditText.getText().toString())>0){
						shareDataProvider.smsShare(spu.getMobile(), searchEditText.getText().toString(), contentId, shareType, editText.getText().toString(), this);	
					}else{
						showToast("请输入正确的手机号码");	
					}
				}else{
					showToast("请选择联系人或输入手机号码");					
				}
				
				break;
			}
			// Phones of all entries are joined with commas. If the box does not end in a comma,
			// the last token is appended with ";" when it is a valid mobile number.
			String[] entries = searchEditText.getText().toString().split(",");
			StringBuffer sb=new StringBuffer();
			for(FriendsInfo info:selectedContactList){
				sb.append(info.phone).append(",");
			}
			if(!searchEditText.getText().toString().endsWith(",")){
				String laststr = entries[entries.length-1];
				Log.i(TAG,"laststr===="+laststr);
				if(PhoneUtils.getMobileSP(laststr)>0)sb.append(laststr).append(";");
			}
			// selectedContactList is non-empty here, so sb ends in a separator; removing it gives
			// "p1,p2" or "p1,139…".
			sb.deleteCharAt(sb.length()-1);
			String receiveNums = sb.toString();
			showProgressDialog("");
			Log.e(TAG, "receiveNums=="+receiveNums);
			shareDataProvider.smsShare(spu.getMobile(), receiveNums, contentId, shareType, editText.getText().toString(), this);
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The partial token after the last comma is replaced by the tapped name plus a comma:
		// "A,zh" becomes "A,Zhang,". The setText re-enters the watcher with start 0, so only the
		// add below records the contact.
		if (flag) {
			SortModel sortModel = (SortModel) parent.getAdapter()
					.getItem(position);
			String str = searchEditText.getText().toString();
			int lastIndex = str.lastIndexOf(",");
			if (lastIndex >= 0) {
				str = str.substring(0, lastIndex + 1);
				str = str + sortModel.getFriend().name + ",";
				searchEditText.setText(str);
			} else {
				searchEditText.setText(sortModel.getFriend().name + ",");
			}
			selectedContactList.add(sortModel.getFriend());
			searchEditText.setSelection(searchEditText.getText().toString()
					.length());
		}
	}

}

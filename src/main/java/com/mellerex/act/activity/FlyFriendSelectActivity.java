/*
 * Lets the user choose recipients for a red envelope worth redValue, which is read from the
 * launching intent, and sends them through MyMessageDataProvider.pushRedMessage. A header edit box
 * holds comma-separated entries, and each comma typed after text commits an entry to
 * selectedContactList. The text after the last comma filters the contacts that a background thread
 * loaded, and tapping a filtered row appends that contact's name. The picker screen launched by
 * add_contact_btn returns contacts that replace the picked part of the list. The remaining
 * integral is recomputed as spu.getIntegral() minus the selected count times redValue, clamped at
 * zero. On a successful send it broadcasts REFRESH_FEIBI and opens FlyRedMsgSendSucActivity.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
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
import com.mellerex.act.data.provider.MyMessageDataProvider;
import com.mellerex.act.utils.CharacterParser;
import com.mellerex.act.utils.ContactHelpUtil;
import com.mellerex.act.utils.PinyinComparator;
import com.mellerex.act.view.EmoticonsEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlyFriendSelectActivity extends BaseActionBarActivity<Result<Object>> implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code for the multi-phone picker, matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_PICK = 109;

	@ViewItem(id = R.id.item_list, itemClickable = true)
	private ListView vListView;
	private EditText editText;

	@ViewItem(id = R.id.btn_send, clickable = true)
	private Button sendBtn;

	private Button addContactBtn;

	private CharacterParser characterParser;
	private FriendSortAdapter sortAdapter;

	/**
	 * The loader thread in getFrindsData replaces this reference with the queried, sorted
	 * contacts, and filterData scans whatever list it holds at that moment.
	 */
	private List<SortModel> dataList = new ArrayList<SortModel>();
	/**
	 * Holds typed entries (indb false) and chosen contacts; its size times redValue is what send
	 * and most balance updates charge against the integral.
	 */
	private List<FriendsInfo> selectedContactList = new ArrayList<FriendsInfo>();

	private ContactHelpUtil contactHelp;
	private PinyinComparator pinyinComparator = new PinyinComparator();
	private MyMessageDataProvider messageDataProvider;
	/**
	 * True while the text after the last comma is non-empty; onItemClick ignores taps otherwise.
	 */
	private boolean isFiltering = false;
	private int leftIntergal, redValue;
	private TextView tSum, tLeft, tValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friends_select);
		messageDataProvider = new MyMessageDataProvider(this);
	}

	@Override
	public void initUI() {
		characterParser = CharacterParser.getInstance();
		contactHelp = ContactHelpUtil.getInstance(this);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_friends_select_header, null);

		// Defaults to 0 when the extra is missing, which makes every charge zero.
		redValue = getIntent().getIntExtra(Consts.ParamKey.RED_VALUE, 0);
		editText = (EmoticonsEditText) headerView.findViewById(R.id.filter_edit);
		editText.setPadding(10, 0, 10, 0);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setHint("输入的手机号码请以英文逗号隔开");
		addContactBtn = (Button) headerView.findViewById(R.id.add_contact_btn);
		addContactBtn.setOnClickListener(this);

		tSum = (TextView) headerView.findViewById(R.id.sum_feibi);
		tLeft = (TextView) headerView.findViewById(R.id.left_feibi);
		tValue = (TextView) headerView.findViewById(R.id.textView);
		tSum.setText(Html.fromHtml(getResources().getString(R.string.get_sum_feibi, spu.getIntegral())));
		leftIntergal = spu.getIntegral();
		tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, leftIntergal)));
		tValue.setText(redValue + "");
		vListView.addHeaderView(headerView);

		sortAdapter = new FriendSortAdapter(this, this, false);
		sortAdapter.setData(dataList);
		// Rows may be checked only while the remaining integral still covers one more envelope;
		// the checkbox case in onClick re-evaluates this.
		sortAdapter.canCheck = leftIntergal >= redValue;
		vListView.setAdapter(sortAdapter);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A comma typed into an empty box is discarded so no entry starts with an empty
				// name.
				if (start == 0) {
					CharSequence input = s.subSequence(start, start + count);
					if (input.toString().equals(",")) {
						editText.setText("");
						editText.setSelection(0);
						return;
					}
				}

				// A single comma typed after text commits the entry before it; a second comma
				// right after a comma is removed instead, so "A,," becomes "A," with no new entry.
				if (start > 0 && count == 1) {
					CharSequence input = s.subSequence(start, start + count);
					if (input.toString().equals(",")) {
						if (start > 0) {
							String inputStr = s.subSequence(start - 1, start)
									.toString();
							if (inputStr.equals(input.toString())) {
								editText.setText(s.subSequence(0, start));
								editText.setSelection(start);
								return;
							}
						}
						// Finds the start of the entry being committed: for s = "A,B," and start
						// 3, lastIndexOf(",", 1) is 1, so name is "B".
						int index = s.toString().lastIndexOf(",", start - 2);
						String name = s.toString().substring(index + 1,
								start);

						FriendsInfo info = new FriendsInfo();
						info.name = name;
						info.phone = name;
						info.indb = false;
						selectedContactList.add(info);

						editText.setText(s.toString());
						editText.setSelection(start + 1);

						// This preview counts split entries, not selectedContactList: with
						// integral 100, redValue 20 and "A,B," the split gives two entries, so 60
						// is shown.
						String[] nameArray = s.toString().split(",");
						int tempLeft = spu.getIntegral() - nameArray.length * redValue;
						tempLeft = tempLeft <= 0 ? 0 : tempLeft;
						tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, tempLeft)));
					}
				}
				// Only the entry being typed filters the list: "A,13" filters by "13", and "A,"
				// gives an empty filter, which empties the list.
				String filterStr = s.toString();
				int index = s.toString().lastIndexOf(",");
				if (index >= 0) {
					filterStr = s.subSequence(index + 1, s.length()).toString();
				}
				FlyFriendSelectActivity.this.filterData(filterStr);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// A deletion drops the entry of each comma-ended name whose text or comma it
				// touches: backspace at the end of "A,B," drops B, and deleting "A,B," drops both.
				// Each drop removes the first selected contact of that name. The break is needed
				// because removing inside the for-each would otherwise throw
				// ConcurrentModificationException.
				int from = s.toString().lastIndexOf(",", start - 1) + 1;
				int end;
				boolean dropped = false;
				while (after == 0 && count > 0 && from < start + count
						&& (end = s.toString().indexOf(",", from)) >= 0) {
					String name = s.subSequence(from, end).toString();
					Log.i(TAG, "-----delete count==" + name);
					for (FriendsInfo info : selectedContactList) {
						if (info.name.equals(name)) {
							selectedContactList.remove(info);
							break;
						}
					}
					from = end + 1;
					dropped = true;
				}
				// Recomputes from selectedContactList.size(), so a multi-character deletion
				// refreshes the shown balance even when no committed entry was dropped.
				if (dropped || after == 0 && count > 1) {
					leftIntergal = spu.getIntegral() - selectedContactList.size() * redValue;
					leftIntergal = leftIntergal <= 0 ? 0 : leftIntergal;
					tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, leftIntergal)));
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		getFrindsData();

	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<Object> data) {
		// Dismisses the dialog shown by the send path before the result is handled, on success and
		// failure alike.
		dismissProgressDialog();
		switch (dataKey) {
		case MyMessageDataProvider.DATA_KEY_PUSH_RED_MESSAGE:
			// A result of 1 is treated as success; any other value shows the server's desc text
			// and keeps the screen open.
			if (result == 1) {
				sendBroadcast(new Intent(
						Consts.Action.REFRESH_FEIBI));

				startActivity(new Intent(FlyFriendSelectActivity.this,
						FlyRedMsgSendSucActivity.class));
				finish();
			} else {
				showToast(data.desc);
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		dismissProgressDialog();
		e.printStackTrace();
		showToast("发送失败：请联系管理员");
	}

	/**
	 * Created as a field initializer on the UI thread, so messages posted by the loader thread are
	 * handled on the main looper; message 1 closes the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 读取手机好友数据
	 */
	public void getFrindsData() {
		// Queries and sorts contacts off the UI thread, then posts message 1 so the handler can
		// dismiss the dialog shown below.
		final Thread thd = new Thread() {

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
		// Shown after the thread starts and closed only when the handler receives message 1.
		showProgressDialog("");
	}

	/**
	 * 根据拼音过滤数据
	 */
	private void filterData(String filterStr) {
		// An empty filter clears isFiltering and shows an empty list. isFiltering gates onItemClick.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			isFiltering = false;
		} else {
			isFiltering = true;
			filterDateList.clear();

			// Numeric filters match contacts whose phone starts with the typed digits.
			if (Utils.isPhoneNumber(filterStr)) {
				for (SortModel sortModel : dataList) {
					String phone = sortModel.getFriend().phone;
					if (phone.startsWith(filterStr)) {
						filterDateList.add(sortModel);
					}
				}
			} else {
				// Other filters match a name containing the text, or a name whose getSelling form
				// starts with it.
				for (SortModel sortModel : dataList) {
					String name = sortModel.getFriend().name;
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr)) {
						filterDateList.add(sortModel);
					}
				}
			}

		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is switched to the filtered list, so row positions used by onItemClick and
		// the checkbox tag refer to this list.
		sortAdapter.setData(filterDateList);
		sortAdapter.notifyDataSetChanged();
	}

	/**
	 * Launch Multi Select Contact.
	 */
	private void launchMultiplePhonePicker() {
		// The picker opens only if one more envelope fits in the remaining integral. Only phones
		// of indb entries are passed to it, while typed entries stay here and are merged back in
		// processPickResult.
		if (leftIntergal >= redValue) {
			Intent intent = new Intent(Consts.Action.ACTION_GET_MULTIPLE_PHONES);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			ArrayList<String> phones = new ArrayList<String>();
			for (FriendsInfo info : selectedContactList) {
				if (info.indb)
					phones.add(info.phone);
			}
			intent.putExtra(Consts.ParamKey.FLAG, true);
			intent.putExtra(Consts.ParamKey.FEIBI, leftIntergal);
			intent.putExtra(Consts.ParamKey.RED_VALUE, redValue);
			intent.putStringArrayListExtra(Consts.ParamKey.EXTRA_PHONES, phones);
			startActivityForResult(intent, REQUEST_CODE_PICK);
		} else {
			showToast("您的飞币余额不足");
		}
	}

	@SuppressWarnings("unchecked")
	private void processPickResult(Intent data) {
		// The picked list becomes the new selection, with typed entries re-inserted at its front
		// in reverse order: typed X and Y with picked Q give [Y, X, Q].
		ArrayList<FriendsInfo> picked = (ArrayList<FriendsInfo>) data
				.getExtras().getSerializable(Consts.ParamKey.EXTRA_PHONES);
		for (FriendsInfo item : selectedContactList) {
			if (!item.indb) {
				picked.add(0, item);
			}
		}
		selectedContactList = picked;
		// With integral 100, redValue 20 and three entries, the remaining value is 40.
		leftIntergal = spu.getIntegral() - selectedContactList.size() * redValue;
		leftIntergal = leftIntergal < 0 ? 0 : leftIntergal;
		tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, leftIntergal)));
		updateTitle();
	}

	private void updateTitle() {
		// Rebuilds the box as every selected name followed by a comma; setText fires the watcher,
		// which refilters with an empty last entry.
		StringBuffer sb = new StringBuffer();
		for (FriendsInfo info : selectedContactList) {
			sb.append(info.name).append(",");
		}
		editText.setText(sb.toString());
		editText.setSelection(sb.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK:
			// Only a result code of 1 with data merges the picker's selection.
			if (resultCode == 1) {
				if (data != null) {
					processPickResult(data);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_contact_btn:
			launchMultiplePhonePicker();
			break;
		case R.id.btn_send:
			// With nothing selected, the whole text is sent as one number if it is longer than 10
			// characters and getMobileSP accepts it; this path shows no progress dialog.
			if (selectedContactList.size() < 1) {
				if (editText.getText().toString().length() > 10) {
					if (PhoneUtils.getMobileSP(editText.getText().toString()) > 0) {
						messageDataProvider.pushRedMessage(spu.getMobile(),
								editText.getText().toString(), redValue, this);
					} else {
						showToast("请输入正确的手机号码");
					}
				} else {
					showToast("请选择联系人或输入手机号码");
				}
			} else {
				String[] entries = editText.getText().toString().split(",");
				// A negative value is the shortfall rounded up to whole envelopes: integral 50,
				// redValue 20 and four contacts give -30, remainder 10, so the toast asks to
				// remove 2.
				int maxFeibi = spu.getIntegral() - selectedContactList.size() * redValue;
				if (maxFeibi < 0) {
					int num = Math.abs(maxFeibi) % redValue;
					int count = Math.abs(maxFeibi) / redValue;
					count = num > 0 ? count + 1 : count;
					showToast("您的飞币余额不足，请删除" + (count) + "个联系人");
					return;
				}
				// Phones are joined with ",". A trailing uncommitted entry is added only if it is
				// a valid mobile and the balance left pays one more envelope, ending in ";".
				// deleteCharAt then drops whichever separator is last. The list is non-empty
				// here, so sb is never empty.
				StringBuffer sb = new StringBuffer();
				for (FriendsInfo info : selectedContactList) {
					sb.append(info.phone).append(",");
				}
				if (!editText.getText().toString().endsWith(",")) {
					if (PhoneUtils.getMobileSP(entries[entries.length - 1]) > 0) {
						if (maxFeibi < redValue) {
							showToast("您的飞币余额不足，请删除1个联系人");
							return;
						}
						sb.append(entries[entries.length - 1]).append(";");
					}
				}
				sb.deleteCharAt(sb.length() - 1);
				String receiveNums = sb.toString();
				showProgressDialog("");
				Log.e(TAG, "receiveNums==" + receiveNums);
				messageDataProvider.pushRedMessage(spu.getMobile(),
						receiveNums, redValue, this);
			}
			break;
		// Checking a row charges one envelope and unchecking refunds one, so this running value
		// can fall below zero unlike the recomputed ones.
		case R.id.checkbox:
			CheckBox checkBox = (CheckBox) view;
			boolean isChecked = checkBox.isChecked();
			if (isChecked) {
				leftIntergal -= redValue;
			} else {
				leftIntergal += redValue;
			}
			tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, leftIntergal)));
			sortAdapter.canCheck = leftIntergal >= redValue;
			// The tag is the row's index in the adapter's current data, which is the filtered list
			// after filterData ran.
			int index = (Integer) checkBox.getTag();
			sortAdapter.getData().get(index).getFriend().isSelect = isChecked;
			sortAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Replaces the entry after the last comma with the tapped name plus a comma: "A,13"
		// becomes "A,Bob,". The setText call also fires the watcher.
		if (isFiltering) {
			SortModel model = (SortModel) parent.getAdapter()
					.getItem(position);
			String text = editText.getText().toString();
			int index = text.lastIndexOf(",");
			if (index >= 0) {
				text = text.substring(0, index + 1) + model.getFriend().name
						+ ",";
				editText.setText(text);
			} else {
				editText.setText(model.getFriend().name + ",");
			}
			selectedContactList.add(model.getFriend());
			editText.setSelection(editText.getText().toString().length());

			// Unlike the checkbox case, this recomputes the balance from the whole selection and
			// clamps it at zero.
			leftIntergal = spu.getIntegral() - selectedContactList.size() * redValue;
			leftIntergal = leftIntergal < 0 ? 0 : leftIntergal;
			tLeft.setText(Html.fromHtml(getResources().getString(R.string.get_left_feibi, leftIntergal)));
		}

	}

}

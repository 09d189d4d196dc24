/*
 * Shows the user's messages in a pull-to-refresh list, filled first from a local database and kept
 * in step with the server. Pull-down asks the server for messages newer than the first entry;
 * pull-up pages older ones from the database through a delayed handler message until a short page
 * switches it to the server. Server replies are saved to the database and merged into messageList,
 * which stays newest first. A broadcast receiver reloads the first database page on request, and a
 * tap opens a detail screen chosen from JSON in the message's exter field.
 */
package com.mellerex.act.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.MyMessageAdapter;
import com.mellerex.act.common.Consts;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.data.db.MyMessageDao;
import com.mellerex.act.data.provider.MyMessageDataProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends
		BaseActionBarActivity<Result<Object>> {

	// 消息列表的view
	@ViewItem(id = R.id.refresh_listview)
	private PullToRefreshListView pullToRefreshView;
	//消息的adapter
	private MyMessageAdapter adapter;
	//消息列表
	private List<MyMessageInfo> messageList = new ArrayList<MyMessageInfo>();
	//消息数据库操作类
	private MyMessageDao messageDao;
	//消息数据请求类
	private MyMessageDataProvider messageDataProvider;

	//标识是否需要从服务器加载更多消息
	private  boolean loadMoreFromServer=false;
	/**
	 * Message 1 reads the next block from the database starting at the count already shown; with
	 * 20 shown and page size 20 it asks for rows from offset 20, and getting only 7 back sets
	 * loadMoreFromServer so later pull-ups go to the server.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				//从本地中加载更多数据
				case 1:
					List<MyMessageInfo> dbList = messageDao.getLocalMessage(messageList.size(), Consts.QUERY_PAGE_SIZE);
					if(dbList.size()<Consts.QUERY_PAGE_SIZE){
						loadMoreFromServer=true;
					}
					messageList.addAll(dbList);
					adapter.setData(messageList);
					adapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();
					break;
			}
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is live for the activity's whole
	 * lifetime.
	 */
	private MessageStateChangeReceiver stateChangeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_receiver_message);
		stateChangeReceiver = new MessageStateChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.Action.MY_MESSAGE_REFRESH);
		registerReceiver(stateChangeReceiver, filter);
	}

	@Override
	public void initUI() {
		// BOTH allows pull-down for newer and pull-up for older messages; pull-up is turned off
		// once a server page comes back shorter than the page size.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						//加载最新的消息
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Asks for messages newer than the first (newest) entry; with none shown,
						// newer than 0, so every message.
						messageDataProvider.loadLastMessage(messageList.isEmpty() ? 0 : messageList.get(0).sendTime, MyMessageActivity.this);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						//加载更多的消息
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						if(loadMoreFromServer) {
							// Asks the server for up to 20 messages older than the last entry; with none
							// shown, the newest 20.
							messageDataProvider.loadMoreMessage(messageList.isEmpty() ? Long.MAX_VALUE : messageList.get(messageList.size()-1).sendTime, Consts.QUERY_PAGE_SIZE, MyMessageActivity.this);
						}else{
							// The local page is read 1.5 s later on the main thread in
							// handleMessage, which also ends the refresh.
							handler.sendEmptyMessageDelayed(1,1500);
						}
					}
				});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The listener's position is one ahead of messageList, so pos - 1 maps it back to
				// the message.
				MyMessageInfo info = messageList.get(pos - 1);
				try {
					// A missing key makes optInt return 0, so a message without openType takes the
					// openType 0 branch.
					JSONObject json = new JSONObject(info.exter);
					int openType = json.optInt("openType");
					//红包
					if (json.optInt("type") == 2) {
						int rValue = json.optInt("redValue");
						String phoneNum = json.optString("phoneNum");
						Intent intent = new Intent(MyMessageActivity.this,
								RedMessageDetail.class);
						intent.putExtra(Consts.ParamKey.RED_VALUE, rValue);
						// hasShake is true only when the message state is 1.
						intent.putExtra("hasShake", info.state == 1);
						intent.putExtra("sendPhone", phoneNum);
						intent.putExtra("msgId", info.msgId);
						startActivity(intent);
					} else {
						//其他消息
						String toUrl = json.optString("toUrl").trim();
						if (openType == 0) {
							Intent intent = new Intent(MyMessageActivity.this,
									SysMessageDetailActivity.class);
							intent.putExtra("title", info.title);
							intent.putExtra(Consts.ParamKey.CONTENT, info.content);
							intent.putExtra("sendTime", info.sendTime);
							startActivity(intent);
						} else if (openType == 1) {
							Intent intent = new Intent(MyMessageActivity.this,
									AppDetailActivity.class);
							// toUrl is parsed as an integer app id here, so it must hold digits
							// only.
							intent.putExtra(Consts.ParamKey.APP_ID, Integer.valueOf(toUrl));
							startActivity(intent);
						} else if (openType == 2) {
							Intent intent = new Intent(MyMessageActivity.this,
									WebViewHolderAcitvity.class);
							intent.putExtra(Consts.ParamKey.URL, toUrl);
							startActivity(intent);
						}else if(openType ==3 ){
							// The action string is the package name plus ".activity." plus toUrl;
							// if no activity answers it, the failure is only logged.
							Intent intent = new Intent(LittleOneApplication.getInstance().getPackageName()+".activity."+toUrl);
							String fragment=json.optString("secondUrl");
							if(!Utils.isEmpty(fragment)){
								intent.putExtra(Consts.ParamKey.FRAGMENT, fragment);
							}
							try{
								startActivity(intent);
							}catch(Exception e){
								Log.e(TAG, e.getMessage(),e);
							}
						}
						// Only non-red messages are marked in the database here, and this runs for
						// any openType, even one that matches no branch.
						messageDao.updateMessageState(info.msgId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The handler and the receiver use the dao, provider and adapter created here.
		adapter = new MyMessageAdapter(this);
		messageDao = new MyMessageDao(this);
		messageDataProvider = new MyMessageDataProvider(this);
		// 从本机上数据库中获取上次存储的信息
		List<MyMessageInfo> localList = messageDao.getLocalMessage(0, Consts.QUERY_PAGE_SIZE);
		//本地没有数据，从服务器加载
		if (localList == null || localList.size() == 0) {
			showProgressDialog("");
			messageDataProvider.loadMesssageFromServer(1, Consts.QUERY_PAGE_SIZE,this);
		}else {
			//本地有数据,数据与服务器同步
			messageList.addAll(localList);
			messageDataProvider.loadLastMessage(messageList.get(0).sendTime,this);
		}
		adapter.setData(messageList);
		pullToRefreshView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<Object> data) {
		dismissProgressDialog();
		switch (dataKey) {
		//从服务器加载消息
		case MyMessageDataProvider.DATA_KEY_LOAD_MSG_FROM_SERVER:
			// With no messages shown yet there is no refresh to end, since this reply came from
			// the initial load.
			if(messageList.size()>0){
				pullToRefreshView.onRefreshComplete();
			}
			if (result == 1) {
				ArrayList<MyMessageInfo> serverList = (ArrayList<MyMessageInfo>) data.data;
				// 没有数据时提示
				if (serverList.size() == 0) {
					showToast("暂无数据");
				}
				// Fewer than 20 messages means nothing older exists, so only pull-down stays
				// enabled.
				if(serverList.size()<Consts.QUERY_PAGE_SIZE){
					pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Server pages are stored locally too, so later local paging and the refresh
				// receiver include them.
				messageDao.addMessageList(serverList);
				messageList.addAll(serverList);
				adapter.setData(messageList);
				adapter.notifyDataSetChanged();
			}else{
				showToast("暂无数据");
			}
			break;
		//从服务器加载更多的数据
		case MyMessageDataProvider.DATA_KEY_LOAD_MORE_MSG:
			// A result other than 1 ends the refresh and keeps the list unchanged, with no toast.
			pullToRefreshView.onRefreshComplete();
			if(result == 1 ){
				ArrayList<MyMessageInfo> moreServerList = (ArrayList<MyMessageInfo>) data.data;
				if(moreServerList.size()<Consts.QUERY_PAGE_SIZE){
					pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				messageDao.addMessageList(moreServerList);
				messageList.addAll(moreServerList);
				adapter.setData(messageList);
				adapter.notifyDataSetChanged();
			}
			break;
		//加载最新的消息
		case MyMessageDataProvider.DATA_KEY_LOAD_LAST_MSG:
			pullToRefreshView.onRefreshComplete();
			if(result == 1 ){
				ArrayList<MyMessageInfo> moreServerList = (ArrayList<MyMessageInfo>) data.data;
				if(moreServerList.size()>0){
					//从前面开始添加
					messageList.addAll(0,moreServerList);
					messageDao.addMessageList(moreServerList);
				}
				adapter.notifyDataSetChanged();
			}else{
				showToast("加载数据出错");
			}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		dismissProgressDialog();
		// Errors only end the refresh indicator; the list and paging mode stay unchanged.
		switch (dataKey) {
		case MyMessageDataProvider.DATA_KEY_LOAD_MSG_FROM_SERVER:
			dismissProgressDialog();
			pullToRefreshView.onRefreshComplete();
			break;
		case MyMessageDataProvider.DATA_KEY_LOAD_MORE_MSG:
			pullToRefreshView.onRefreshComplete();
			break;
		case MyMessageDataProvider.DATA_KEY_LOAD_LAST_MSG:
			pullToRefreshView.onRefreshComplete();
			break;
		}

	}

	//消息状态修改接收器
	class MessageStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The old list is cleared and replaced by the first database page, so entries paged in
			// beyond it are dropped, and the adapter is handed the new list object.
			messageList.clear();
			messageList = messageDao.getLocalMessage(0, Consts.QUERY_PAGE_SIZE);
			adapter.setData(messageList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(stateChangeReceiver);
	}
}

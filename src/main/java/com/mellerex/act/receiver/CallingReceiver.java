package com.mellerex.act.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.utils.AppUtil;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.bean.CallLog;
import com.mellerex.act.bean.CallingAdInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AdsInfoDataProvider;
import com.mellerex.act.data.provider.QueryCallLogDataProvider;
import com.mellerex.act.service.CallingAdService;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.yulong.android.telephony.CPTelephonyManager;

import java.util.Date;
import java.util.List;

/**
 * Handles outgoing-call and phone-state broadcasts for the calling ad. On ringing it checks
 * today's call log, may start the ad service, and after an answered-then-ended call may open the
 * ad page.
 */
public class CallingReceiver extends BroadcastReceiver implements IDataListener<List<CallLog>>{
	private final String TAG = "CallingReceiver";
	/**
	 * Static so the incoming/outgoing state survives between broadcasts, which may each reach a
	 * new receiver instance.
	 */
	private static boolean incomingFlag = false;
	private Context context;
	private SharedPreferencesUtil spu;
	private QueryCallLogDataProvider queryCallLogDataProvider;
	private final int QUERY_CALL_LOG = 1;
	private final int START_SERVICE = 2;
	private final int SHOW_AD = 3;
	private String phoneNumber = null;
	/**
	 * Static so a later IDLE broadcast can stop the service that an earlier broadcast started.
	 */
	private static Intent serviceIntent;
	private static CallingAdInfo callingAdInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "action="+intent.getAction());

		this.context = context;
		spu = SharedPreferencesUtil.getInstance(context);
		queryCallLogDataProvider = new QueryCallLogDataProvider(context);
		// Reloaded from the cache on every broadcast. A null value turns off both the ad service
		// and the ad page.
		callingAdInfo = (CallingAdInfo) ACache.get(context).getAsObject(AdsInfoDataProvider.DATA_KEY_GET_CALLING_AD_INFO);
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) //输出电话
		{
			Log.e(TAG, "ACTION_NEW_OUTGOING_CALL");
			incomingFlag = false;
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// Removing the pending message first collapses repeated broadcasts into one delayed
			// run. The same pattern is used for every message below.
			handler.removeMessages(START_SERVICE);
			handler.sendEmptyMessageDelayed(START_SERVICE, 1000);
		} else {
			Log.e(TAG, "intent.getAction()="+intent.getAction());
			//接电话
			if(intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
			{
				phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.d(TAG, "intent has incoming_number extra "+phoneNumber);
			}
			else
			{
				phoneNumber = null;
				Log.d(TAG, "intent has not incoming_number extra");
			}
			int callState;
			// For DUAL_PHONE_STATE, the state comes from the slot named by "phoneIdKey" (default
			// 1). Other actions use the platform TelephonyManager.
			if(intent.getAction().equals("android.intent.action.DUAL_PHONE_STATE"))
			{
				int phoneId = intent.getIntExtra("phoneIdKey", 1);
				CPTelephonyManager cptm = CPTelephonyManager.getDefault();
				callState = cptm.getDualCallState(phoneId);
			}
			else
			{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				callState = tm.getCallState();
			}
			switch (callState) {  
			case TelephonyManager.CALL_STATE_IDLE:  
				Log.d(TAG, "-----------CALL_STATE_IDLE "+TelephonyManager.CALL_STATE_IDLE);
				// After an incoming call ends, the ad page opens 10 s later, but only when the
				// clicked-ad flag is set.
				if(incomingFlag && spu.getIsHasClickCallingAd())
				{
					handler.removeMessages(SHOW_AD);
					handler.sendEmptyMessageDelayed(SHOW_AD, 10000);
				}
				if(serviceIntent != null)
				{
					context.stopService(serviceIntent);
				}
				break;  
			case TelephonyManager.CALL_STATE_RINGING:  
				Log.d(TAG, "-----------CALL_STATE_RINGING "+TelephonyManager.CALL_STATE_RINGING);
				// Cleared only by an outgoing call, so the flag stays true through IDLE until the
				// next outgoing call.
				incomingFlag = true;
				if(phoneNumber != null)
				{
					handler.removeMessages(QUERY_CALL_LOG);
					handler.sendEmptyMessageDelayed(QUERY_CALL_LOG, 1000);
				}
				break; 
			case TelephonyManager.CALL_STATE_OFFHOOK:  
				Log.d(TAG, "-----------CALL_STATE_OFFHOOK "+TelephonyManager.CALL_STATE_OFFHOOK);
				break; 
			}
		}
	}
	
	@Override
	public void onDataResponse(String dataKey, int result, List<CallLog> data) {
		Log.d(TAG, "dataKey="+dataKey+" result="+result);
		// 1 means the ad was already shown today for this number. -3 means it was not, so the
		// service starts 200 ms later. Other codes do nothing.
		if(result == 1)
		{
			Log.d(TAG, "来电"+phoneNumber+"今天已显示过来电广告");
		}
		else if(result == -3)
		{
			Log.d(TAG, "来电"+phoneNumber+"今天未显示过来电广告");
			handler.removeMessages(START_SERVICE);
			handler.sendEmptyMessageDelayed(START_SERVICE, 200);
		}
	}

	@Override
	public void onError(String dataKey, Throwable error) {

	}

	@Override
	public void onProgress(String dataKey, String message, int current,
			int total) {

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_CALL_LOG:
				CallLog callLog = new CallLog();
				callLog.phoneNumber = phoneNumber;
				callLog.time = new Date();
				queryCallLogDataProvider.queryCallLog(callLog, CallingReceiver.this);
				break;
			case START_SERVICE:
				initService();
				break;
			case SHOW_AD:
				showAd();
				break;
			}
		};
	};

	private void initService()
	{
		Log.d(TAG, (incomingFlag  ? "来电":"去电")+"号码="+phoneNumber+" 来电广告开关："+spu.getIsShowCallingAd());
		// The service starts only for an incoming call with the ad switch on, a non-empty number
		// and ad info present. No second copy starts while one is running.
		if(incomingFlag && spu.getIsShowCallingAd() && !Utils.isEmpty(phoneNumber) && callingAdInfo != null)
		{
			if(!AppUtil.isServiceRunning(context, CallingAdService.class.getName()))
			{
				serviceIntent = new Intent(context,CallingAdService.class);
				serviceIntent.putExtra(Consts.ParamKey.PHONE_NUMBER, phoneNumber);
				serviceIntent.putExtra(Consts.ParamKey.URL, callingAdInfo.url);
				serviceIntent.putExtra(Consts.ParamKey.IMAGE_URL, callingAdInfo.imgUrl);
				context.startService(serviceIntent);
			}
			else
			{
				Log.d(TAG, "calling ad is showing");
			}

		}
	}

	private void showAd()
	{
		if(callingAdInfo != null)
		{
			Intent intent=new Intent(context,WebViewHolderAcitvity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Consts.ParamKey.URL, callingAdInfo.url);
			context.startActivity(intent);
		}
		// The clicked flag is cleared even when there is no ad info, so each click opens the page
		// at most once.
		spu.setIsHasClickCallingAd(false);
	}
}

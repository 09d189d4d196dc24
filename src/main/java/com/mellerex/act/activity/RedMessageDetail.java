/*
 * Shows a received lucky-coin message and lets the user claim it by shaking the phone. initUI
 * reads the sender, amount, message id and shaken flag from the launching Intent and picks one of
 * three panels. An accelerometer listener, registered in onResume and removed in onPause, detects
 * the shake. The handler then starts the animation and, two seconds later, asks the server to mark
 * the message. The reply in onDataResponse or onError stops the animation and vibration and shows
 * the success or failure panel, and share outcomes are also reported to a server.
 */
package com.mellerex.act.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.MD5;

import com.mellerex.act.R;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.db.MyMessageDao;
import com.mellerex.act.data.provider.MyMessageDataProvider;
import com.mellerex.act.data.provider.UMShareDataProvider;
import com.mellerex.act.utils.ShareHelpUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

public class RedMessageDetail extends BaseActionBarActivity implements View.OnClickListener, ShareHelpUtil.ShareResultCallBack
{
	@ViewItem(id = R.id.textView)
	private TextView textView;
	@ViewItem(id = R.id.textView2)
	private TextView textView2;
	@ViewItem(id = R.id.textView3)
	private TextView textView3;

	@ViewItem(id = R.id.imageview)
	private ImageView imageview;
	@ViewItem(id = R.id.rel_layout_first)
	private RelativeLayout firstLayout;
	@ViewItem(id = R.id.rel_layout_second)
	private LinearLayout secondLayout;
	@ViewItem(id = R.id.rel_layout_thrid)
	private RelativeLayout thirdLayout;

	@ViewItem(id = R.id.red_value_tv)
	private TextView vRedValue;// 幸运币数量

	@ViewItem(id = R.id.share_btn, clickable = true)
	private Button shareBtn;

	@ViewItem(id = R.id.reshake_btn, clickable = true)
	private Button reShakeBtn;

	private ShareHelpUtil shareHelper;

	private UMShareDataProvider shareDataProvider;

	private SensorManager sensorManager;// 重力感应传感器

	/**
	 * Set to 1 by the first strong reading and never reset here, so firstMovTime keeps the time of
	 * that first reading for the whole life of the activity.
	 */
	private int counter = 0;// 记录摇动次数

	private long firstMovTime = 0;// 第一段摇动，保存开始时间

	private long msgId;// 消息id

	private MyMessageDataProvider messageDataProvider;

	private MyMessageDao messageDao;

	private Vibrator vibrator;

	private String sendPhone;// 发送者的手机号

	private int redValue;// 幸运币数量

	/**
	 * Stops the claim from firing twice: it is set when a shake is detected and cleared only by
	 * the reshake button. It is also read from the Intent, so an already-claimed message never
	 * triggers.
	 */
	private boolean hasShake;// 是否已经摇晃过

	/**
	 * UMeng的模块
	 */
	private UMSocialService mController = null;

	public static final int SENSOR_SHAKE = 0X01;// 摇晃

	public static final int SENSOR_SHAKE_FINISH = 0X02;// 摇晃结束

	/**
	 * Milliseconds that must pass after the first strong reading before another strong reading
	 * counts as a shake.
	 */
	public static final int MOV_COUNTS = 500;// 摇动判断的间隔时间

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_red_message_detail);
		messageDataProvider = new MyMessageDataProvider(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		/**
		 * UMeng的初始化
		 */
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		shareHelper = new ShareHelpUtil(this);
		shareHelper.initSharePlats();
		shareDataProvider = new UMShareDataProvider(this);
	}

	@Override
	public void initUI()
	{
		sendPhone = getIntent().getStringExtra("sendPhone");
		redValue = getIntent().getIntExtra(Consts.ParamKey.RED_VALUE, 0);
		hasShake = getIntent().getBooleanExtra("hasShake", false);
		// Missing extras fall back to 0, false and 0, so the screen still builds without them.
		msgId = getIntent().getLongExtra("msgId", 0);// 获取消息id
		vRedValue.setText("+" + redValue);
		textView.setText(Html.fromHtml(getResources().getString(R.string.shake_text_1,sendPhone)));
		textView2.setText(Html.fromHtml(getResources().getString(R.string.shake_text_2,sendPhone,redValue)));
		// An already-shaken message opens straight on the success panel; otherwise the shake
		// prompt is shown.
		if (hasShake)
		{
			switchLayout(View.GONE, View.VISIBLE, View.GONE);
		}
		else
		{

			switchLayout(View.VISIBLE, View.GONE, View.GONE);
		}
	}

	/**
	 * 控制页面布局展示
	 */
	private void switchLayout(int firstVisibility, int secondVisibility, int thirdVisibility)
	{
		firstLayout.setVisibility(firstVisibility);
		secondLayout.setVisibility(secondVisibility);
		thirdLayout.setVisibility(thirdVisibility);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (sensorManager != null)
		{
			// Registered here and removed in onPause, so the accelerometer drives the screen only
			// while it is in front.
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * SensorEventListener传感器的回调函数
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener()
	{

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			float values[] = event.values;
			float x = values[SensorManager.DATA_X];
			float y = values[SensorManager.DATA_Y];
			float z = values[SensorManager.DATA_Z];
			// Accelerometer values are in m/s², and gravity alone gives about 9.8, so only a jerk
			// above 15 on some axis counts.
			int medumValue = 15;// 判断阈值
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue)
			{
				if (counter == 0)
				{// 设置记录的时间基准
					counter++;
					firstMovTime = System.currentTimeMillis();
				}
				else
				{
					// Example: a first strong reading at 1000 ms sets the base; one at 1300 gives
					// 300 and is ignored; one at 1600 gives 600, which is over 500, so the shake
					// fires.
					long taken = System.currentTimeMillis() - firstMovTime;
					if (taken > MOV_COUNTS && !hasShake)
					{// 当大于MOV_COUNTS时判断为一次摇动
					
						hasShake = true;
						// The animation starts at once, while the claim request waits 2000 ms so
						// the animation plays first. The vibration is cancelled when the reply
						// arrives.
						handler.obtainMessage(SENSOR_SHAKE).sendToTarget();
						handler.sendEmptyMessageDelayed(SENSOR_SHAKE_FINISH,2000);
						vibrator.vibrate(5000);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}
	};

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SENSOR_SHAKE:
				// 摇晃动画
				imageview.setBackgroundResource(R.anim.shake_animation);
				AnimationDrawable animationDrawable = (AnimationDrawable) imageview.getBackground();
				animationDrawable.start();
				break;
			case SENSOR_SHAKE_FINISH:
				// 摇匀发送到后台
				messageDataProvider.updateMyMessageState(
						spu.getMobile(),msgId+"",RedMessageDetail.this);
				break;
			}
		};
	};

	/**
	 * 暂停时，取消注册
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.share_btn: 
		{
			String shareContent = OnlineConfigAgent.getInstance().getConfigParams(this, Consts.UMENG_PARAM_SHAKE_SHARE_CONTENT);
			
			// The share text comes from online config, the message id goes along as a string, and
			// the outcome arrives in shareSuccessCallBack.
			shareHelper.shareContent(shareContent,1,msgId + "",this);

		}
			break;
		// Restores the still image and clears hasShake. Because counter stays at 1, the next
		// strong reading more than 500 ms after the very first one fires again at once.
		case R.id.reshake_btn: {
			imageview.setBackgroundResource(R.drawable.shake_snap);
			hasShake = false;
			switchLayout(View.VISIBLE, View.GONE, View.GONE);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object param)
	{
		switch (dataKey)
		{
		case MyMessageDataProvider.DATA_KEY_UPDATE_MSG_STATE: {// 摇奖请求
			// This cast holds because SENSOR_SHAKE set the animation background two seconds before
			// the request was sent.
			AnimationDrawable animationDrawable = (AnimationDrawable) imageview.getBackground();
			animationDrawable.stop();
			vibrator.cancel();
			// A result of 1 means the claim succeeded; any other value shows the failure panel.
			if (result == 1)
			{
				switchLayout(View.GONE, View.VISIBLE, View.GONE);

				// 摇晃完成后在本地数据库中，更新消息状态
				messageDao = new MyMessageDao(this);
				messageDao.updateMessageState(msgId);

				// 更新幸运币数目
				sendBroadcast(new Intent(Consts.Action.REFRESH_FEIBI));
				sendBroadcast(new Intent(Consts.Action.MY_MESSAGE_REFRESH));
			}
			else
			{
				switchLayout(View.GONE, View.GONE, View.VISIBLE);
			}
		}
			break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable throwable)
	{
		// Only the claim request ends the shake; a failed share record leaves the screen as it is.
		if (MyMessageDataProvider.DATA_KEY_UPDATE_MSG_STATE.equals(dataKey))
		{
			AnimationDrawable animationDrawable = (AnimationDrawable) imageview.getBackground();
			animationDrawable.stop();
			vibrator.cancel();
			switchLayout(View.GONE, View.GONE, View.VISIBLE);
		}
	}

	/**
	 * 发表数据到第三方的服务器
	 */
	private void saveShareData(String state,String type)
	{
		Map<String, String> params = new HashMap<String, String>();
		String timeCode = System.currentTimeMillis() + "";
		params.put("timeCode", timeCode);
		// The token is the MD5 of the online-configured key followed by the same timeCode sent
		// alongside it, so both must come from this one call.
		params.put("accessToken", MD5.crypt(OnlineConfigAgent.getInstance().getConfigParams(
				this, "interface_key")
				+ timeCode));
		params.put("phoneNum", spu.getMobile());
		params.put("appId", msgId+"");
		params.put("state", state);
		params.put("type", type);
		// 发送请求
		shareDataProvider.platformShare(params, this);
	}

	@Override
	public void shareSuccessCallBack(String state,String type)
	{
		// The record is sent for both outcomes, with state and type passed through unchanged.
		if("1".equals(state)){
			showToast("分享成功");
		}else{
			showToast("分享失败");
		}
		saveShareData(state,type);
	}
}

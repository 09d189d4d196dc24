/*
 * Runs as a long-lived background service that, on creation, registers a receiver for time-tick
 * and reboot broadcasts and starts the traffic pop-window and welcome-page-update services
 * according to the stored login and display preferences. On destruction it unregisters that
 * receiver and asks for itself to be started again.
 */
package com.mellerex.act.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.mellerex.framework.android.service.MellerexBaseService;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.receiver.TimeChangeBroadcastReceiver;
import com.mellerex.act.utils.SharedPreferencesUtil;

/**
 * 该类负责后台更新处理周期性业务逻辑
 * 
 */
public class BackgroundService extends MellerexBaseService
{
    private SharedPreferencesUtil spu;

    // 时间变化广播接收者
    private TimeChangeBroadcastReceiver timeChangeBroadcastReceiver = new TimeChangeBroadcastReceiver();

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");
        // spu must be set before the checks below, which read the stored mobile number and the
        // pop-window display setting.
        spu = SharedPreferencesUtil.getInstance(this);

        // 注册时间变化的广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, so this runtime
        // registration is what makes the receiver see the minute tick.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_REBOOT);
        registerReceiver(timeChangeBroadcastReceiver, intentFilter);

        // 如果用户是登录状态并且开启了显示流量悬浮窗，启动流量悬浮窗服务
        if (!Utils.isEmpty(spu.getMobile()) && spu.getIsTrafficPopWindowDisplay()) {
            Intent intent = new Intent(this, TrafficPopWindowService.class);
            this.startService(intent);
        }

        // 如果用户是登录状态，开启更新欢迎页面
        if (!Utils.isEmpty(spu.getMobile())) {
            Intent intent = new Intent(this, WelcomePageUpdateService.class);
            this.startService(intent);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // 取消注册时间变化的广播接收者
        unregisterReceiver(timeChangeBroadcastReceiver);

        // Requesting a start of this same class from onDestroy brings up a new instance, whose
        // onCreate registers the receiver and checks the child services again.
        Intent intent = new Intent(this, BackgroundService.class);
        startService(intent);
        super.onDestroy();
    }
}

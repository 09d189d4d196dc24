/*
 * Shows a full-width system-alert overlay for an incoming-call ad and records a call-log entry for
 * it. Each start reads the phone number, URL and image URL extras, refills the shared CallLog,
 * shows or refreshes the window, then queries local contacts so that onDataResponse can add the
 * contact name. Touches drag the window and save its position; a release close to the previous
 * release counts as a click and stops the service. onDestroy goes through stopService, which
 * submits the log, removes the window and clears the static manager and view.
 */
package com.mellerex.act.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.service.MellerexBaseService;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.bean.Contact;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.AddCallLogDataProvider;
import com.mellerex.act.data.provider.QueryLocalContactDataProvider;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.mellerex.act.view.CallingAdPopWindow;

import java.util.Date;
import java.util.List;

/**
 * 来电广告服务
 * 
 */
public class CallingAdService extends MellerexBaseService<Result<List<Contact>>>
        implements View.OnTouchListener
{
    private SharedPreferencesUtil spu;

    /**
     * Static, like the view below, so both outlive a single instance; stopService nulls them so
     * the next initUI builds fresh ones.
     */
    private static WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    private static CallingAdPopWindow vCallingAdPopWindow = null;
    private final int callingAdPopWindowId = 1000;
    /**
     * Starts true and is only set false in stopService, after which showWindow and dismissWindow
     * do nothing.
     */
    private boolean windowVisable = true;
    /**
     * Tracks whether the view is currently added, so addView and removeView each run once per
     * show.
     */
    private boolean windowShowing = false;

    // 点击移动相关标志
    private float lastX;
    private float lastY;
    private float x;
    private float y;

    private String phoneNumber;
    private String url;
    private String imageUrl;
    /**
     * One CallLog per instance, overwritten on every start, so stopService submits only the values
     * from the last start.
     */
    private CallLog callLog = new CallLog();

    @Override
    public void onCreate()
    {
        spu = SharedPreferencesUtil.getInstance(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        phoneNumber = intent.getStringExtra(Consts.ParamKey.PHONE_NUMBER);
        url = intent.getStringExtra(Consts.ParamKey.URL);
        imageUrl = intent.getStringExtra(Consts.ParamKey.IMAGE_URL);

        // type and state are fixed values, and isClick stays 0 unless onTouch detects a tap.
        callLog.account = spu.getMobile();
        callLog.phoneNumber = phoneNumber;
        callLog.type = 81;
        callLog.state = 1;
        callLog.time = new Date();
        callLog.isClick = 0;
        callLog.isHasShow = 0;
        callLog.adUrl = url;

        initUI();
        // The lookup answers through the onDataResponse callback, so the window first shows the
        // number with an empty name.
        new QueryLocalContactDataProvider(this).queryLocalContacts(phoneNumber, this);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建UI
     */
    private void initUI()
    {
        if (wm == null) {
            wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // A start while the window shows keeps the params the window was added with.
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // The view is created once and reused while the static reference holds it, so a repeat
        // start only refreshes its contents.
        if (vCallingAdPopWindow == null) {
            Log.d(TAG, "vCallingAdPopWindow is null");
            vCallingAdPopWindow = new CallingAdPopWindow(this);
            vCallingAdPopWindow.setId(callingAdPopWindowId);
        }

        // 为窗体添加触摸侦听
        vCallingAdPopWindow.setOnTouchListener(this);
        showWindow();
    }

    /**
     * 显示通知窗体
     */
    private void showWindow()
    {
        if (windowVisable) {
            if (!windowShowing) {
                // FLAG_NOT_FOCUSABLE keeps key focus with the app behind, and FLAG_NOT_TOUCH_MODAL
                // passes touches outside the overlay through to it.
                wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                wmParams.format = PixelFormat.TRANSPARENT;

                wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;

                wmParams.width = LayoutParams.MATCH_PARENT;
                wmParams.height = LayoutParams.WRAP_CONTENT;
                // Saved positions are floats and are truncated here; with CENTER_HORIZONTAL
                // gravity, x is an offset from the screen's horizontal centre.
                wmParams.x = Float.valueOf(spu.getCallingAdPopWindowX()).intValue();
                wmParams.y = Float.valueOf(spu.getCallingAdPopWindowY()).intValue();
                wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                wm.addView(vCallingAdPopWindow, wmParams);
                windowShowing = true;
            }

            // 设置CallingAdPopWindow的内容
            vCallingAdPopWindow.setData(imageUrl, "", phoneNumber);
        }
    }

    /**
     * 隐藏一个通知窗体
     */
    private void dismissWindow()
    {
        try {
            // Does nothing once stopService has cleared windowVisable or when the view was never
            // added; removeView exceptions are only logged.
            if (windowVisable && windowShowing) {
                wm.removeView(vCallingAdPopWindow);
                windowShowing = false;
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 联系人数据返回后
    @Override
    public void onDataResponse(String dataKey, int result, Result<List<Contact>> resultData)
    {
        try {
            switch (result) {
            // 查询结束,并查询到了数据
                case 1:
                    // The view can already be nulled by stopService when a late response arrives.
                    if (vCallingAdPopWindow != null) {
                        // Uses the first matching contact; an empty list throws, the catch below
                        // logs it, and the window keeps the text set in showWindow.
                        vCallingAdPopWindow.setData(imageUrl, resultData.data.get(0).name, phoneNumber);
                    }
                    break;
                default:
                    if (vCallingAdPopWindow != null) {
                        vCallingAdPopWindow.setData(imageUrl, "", phoneNumber);
                    }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 窗体触摸监听
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Centres the view on the finger, for example rawX 500 with width 200 gives x 400.
                x = (int) (event.getRawX() - v.getWidth() / 2);
                y = (int) (event.getRawY() - v.getHeight() / 2);

                updateViewPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) (event.getRawX() - v.getWidth() / 2);
                y = (int) (event.getRawY() - v.getHeight() / 2);

                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 判断是不是点击操作，点击了就记录点击并关闭服务
                if (Math.abs(x - lastX) < 50 && Math.abs(y - lastY) < 50) {
                    callLog.isClick = 1;
                    spu.setIsHasClickCallingAd(true);
                    // stopSelf leads to onDestroy and stopService, which submits callLog with
                    // isClick now 1.
                    stopSelf();
                }
                lastX = x;
                lastY = y;
                // The position is saved even on a tap, so the next showWindow places the window
                // there.
                spu.setCallingAdPopWindowX(x);
                spu.setCallingAdPopWindowY(y);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handlers still receive
        // it.
        return false;
    }

    // 窗体重定位
    private void updateViewPosition()
    {
        wmParams.x = (int) x;
        wmParams.y = (int) y;

        wm.updateViewLayout(vCallingAdPopWindow, wmParams);
    }

    public void stopService()
    {
        // 添加广告日志
        new AddCallLogDataProvider(this).addCallLog(callLog, null);
        // dismissWindow must run before windowVisable is cleared, because it checks that flag.
        dismissWindow();
        vCallingAdPopWindow = null;
        wm = null;
        windowVisable = false;
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "Destroy");
        stopService();
        super.onDestroy();
    }
}

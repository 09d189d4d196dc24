/*
 * Shows guide pages in a ViewPager and leaves for the next screen when the user drags left far
 * enough on the last page. The intent's action picks the destination: "login" opens LoginActivity
 * carrying the intent's extras, anything else opens MainActivity on the homepage. The guide
 * activity is finished before the next one starts. The first back-key press opens an exit dialog
 * instead of closing the screen.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;
import com.mellerex.act.adapter.GuidePagerAdapter;
import com.mellerex.act.common.Consts;
import com.mellerex.act.utils.ExitUtil;

/**
 * 引导界面
 *
 */
public class GuideActivity extends BaseActivity<Integer> implements
        View.OnTouchListener {

    /**
     * Raw x of the last ACTION_DOWN; each move compares against it.
     */
    private int lastX = 0;

    /**
     * Read once in initUI; only the value "login" changes where the swipe leads.
     */
    private String action;

    @ViewItem(id = R.id.pager)
    private ViewPager vPager;

    private GuidePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_guide);
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化设置对象
     */
    @Override
    public void initUI() {
        this.action = getIntent().getAction();
        // The adapter receives the whole intent, which it uses to build the pages.
        this.adapter = new GuidePagerAdapter(getSupportFragmentManager(), getIntent());
        this.vPager.setAdapter(adapter);
        this.vPager.setOnTouchListener(this);
    }

    /**
     * 监听触摸事件，若在最后一页向左滑动超过100像素，进入登录页面或主页面
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 100 raw pixels, not dp, measured leftward from the down point.
                // It is checked on every move event; only the first one past it, before this
                // activity is finishing, opens the next screen.
                if (lastX - event.getX() > 100) {
                    if (vPager.getCurrentItem() == adapter.getCount() - 1 && !isFinishing()) {
                        final Intent intent;
                        // 判断是 第一次登录(登录后 自动返回) 或是 从程序入口进入
                        if ("login".equals(action)) {
                            intent = new Intent(this, LoginActivity.class);
                            if (getIntent() != null && getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            intent.setAction(HomepageFragment.class.getName());
                            intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
                        }

                        finish();
                        startActivity(intent);
                    }
                }
                break;
        }
        // Returning false leaves the event for the ViewPager, so normal paging still works while
        // this listener watches.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back press opens the exit dialog; repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按下返回键，判断退出方式
            new ExitUtil(this).showExitDialog(true);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}

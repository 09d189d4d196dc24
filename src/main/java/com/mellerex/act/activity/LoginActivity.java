/*
 * Runs the phone-number login screen: the user requests an SMS check code, and the activity starts
 * a 30-second countdown on the request button. It also watches the SMS content provider so that a
 * received code is filled in and submitted automatically, then logs in through LoginDataProvider.
 * Replies from both data providers arrive in onDataResponse or onError keyed by data key, while
 * timer ticks and SMS codes come back through the shared handler. When started with a UserInfo
 * extra, it first offers a dialog to choose between the stored number and that user's number.
 * Every successful path replaces this screen with MainActivity on its homepage tab.
 */
package com.mellerex.act.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.bean.UserInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.contentresolver.SMSContentResolver;
import com.mellerex.act.data.provider.CheckCodeDataProvider;
import com.mellerex.act.data.provider.LoginDataProvider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 输入账号
     */
    @ViewItem(id = R.id.account)
    private EditText vAccount;

    /**
     * 获取验证码
     */
    @ViewItem(id = R.id.get_check_code, clickable = true)
    private Button vGetCheckCode;

    /**
     * 输入验证码
     */
    @ViewItem(id = R.id.check_code)
    private EditText vCheckCode;

    /**
     * 登录
     */
    @ViewItem(id = R.id.login, clickable = true)
    private View vLogin;

    /**
     * 设置提示信息
     */
    @ViewItem(id = R.id.tips)
    private TextView vTips;

    private LoginDataProvider loginDataProvider;
    /**
     * Read fresh from the input on each request; login also strips the "*#*#" suffix from it
     * before use.
     */
    private String account;
    private String checkCode;
    /**
     * Only set when the starting intent carries a USER_INFO extra; showMobileChooseDialog reads it
     * for the second choice.
     */
    private UserInfo userInfo;

    private CheckCodeDataProvider checkCodeDataProvider;

    /**
     * At most one observer stays registered: a new code request unregisters the previous one, and
     * a read code or onDestroy unregisters the current one.
     */
    private SMSContentResolver smsContentResolver;

    private final int REFRESH_COUNT_DOWN = 1;

    //倒计时秒
    private int countDownTime = 30;
    /**
     * A new Timer is created on every successful code request and is cancelled only when the
     * handler sees the count reach zero.
     */
    private Timer countDownTimer;
    /**
     * Mirrors the dialog's single-choice selection; it starts at 0 to match the item that is
     * preselected.
     */
    private int mobileChooseDialogSelectedPosition = 0;

    /**
     * The handler is created with the activity, so the timer thread and the SMS observer change
     * the UI only through messages that run on the activity's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COUNT_DOWN:
                    //需要倒计时
                    vGetCheckCode.setText(countDownTime + "秒后重试");
                    if (countDownTime <= 0) {
                        countDownTimer.cancel();
                        vGetCheckCode.setEnabled(true);
                        vGetCheckCode.setText("再次获取验证码");
                    } else {
                        vGetCheckCode.setEnabled(false);
                    }
                    break;
                case Consts.HandlerKey.CHECK_CODE:
                    // 短信中读取到验证码
                    getContentResolver().unregisterContentObserver(smsContentResolver);
                    vCheckCode.setText(msg.getData().getString(Consts.ParamKey.CHECK_CODE));
                    vTips.setText("验证码自动读取成功，正在为您登录，请稍候");
                    vTips.setVisibility(View.VISIBLE);
                    // This uses the same validation as a manual login, so an unsupported number or
                    // an empty code still stops it with a toast.
                    login();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so its views already exist when
        // that call proceeds.
        setContentView(R.layout.layout_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        userInfo = (UserInfo) getIntent().getSerializableExtra(Consts.ParamKey.USER_INFO);
        if (userInfo != null) {
            // The dialog is shown over the form, and the account field below is still prefilled
            // with the stored number.
            showMobileChooseDialog();
        }
        vAccount.setText(spu.getMobile());
        loginDataProvider = new LoginDataProvider(this);
        checkCodeDataProvider = new CheckCodeDataProvider(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataResponse(String dataKey, int result, Object data) {
        switch (dataKey) {
            case CheckCodeDataProvider.DATA_KEY_GET_CHECK_CODE:
                Result<String> checkCodeResult = (Result<String>) data;
                switch (result) {
                    // Only result 1 counts as a sent code: it starts the countdown and begins
                    // watching all SMS URIs, descendants included, for the code.
                    case 1:
                        countDown();
                        vTips.setText("正在读取验证码，请稍候。");
                        vTips.setVisibility(View.VISIBLE);
                        if (smsContentResolver != null) {
                            getContentResolver().unregisterContentObserver(smsContentResolver);
                        }
                        smsContentResolver = new SMSContentResolver(LoginActivity.this, handler);
                        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentResolver);
                        break;
                    // For -7 the server's own description is shown instead of the generic message,
                    // and the button is re-enabled because no countdown was started.
                    case -7:
                        vTips.setText(checkCodeResult.desc);
                        vTips.setVisibility(View.VISIBLE);
                        vGetCheckCode.setEnabled(true);
                        break;
                    default:
                        vTips.setText("验证码发送失败，请稍候再试。");
                        vTips.setVisibility(View.VISIBLE);
                        vGetCheckCode.setEnabled(true);
                        break;
                }
                break;
            case LoginDataProvider.DATA_KEY_LOGIN_BY_ACCOUNT:
                Result<UserInfo> loginResult = (Result<UserInfo>) data;
                switch (result) {
                    case 1:
                        vTips.setText("登录成功，正在进入，请稍候。");
                        vTips.setVisibility(View.VISIBLE);
                        // The stored mobile, integral and gift count are taken from the server's
                        // UserInfo, not from the typed account.
                        spu.setMobile(loginResult.data.mobile);
                        spu.setIntegral(loginResult.data.integral);
                        spu.setGiftCount(loginResult.data.giftCount);
                        sendBroadcast(new Intent(Consts.Action.LOGIN));
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setAction(HomepageFragment.class.getName());
                        intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
                        // finish runs before startActivity so that this screen is not left on the
                        // back stack behind MainActivity.
                        finish();
                        startActivity(intent);
                        break;
                    // Any result other than 1 shows the server's description and leaves the form
                    // as it is, so the user can try again.
                    default:
                        vTips.setText("登录失败," + loginResult.desc);
                        vTips.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }

    @Override
    public void onError(String dataKey, Throwable e) {
        switch (dataKey) {
            case CheckCodeDataProvider.DATA_KEY_GET_CHECK_CODE:
                vTips.setText("获取失败," + e.getMessage());
                vTips.setVisibility(View.VISIBLE);
                // The request button was disabled in getCheckCode, so every failure path must
                // re-enable it here.
                vGetCheckCode.setEnabled(true);
                break;
            case LoginDataProvider.DATA_KEY_LOGIN_BY_ACCOUNT:
                vTips.setText("登录失败," + e.getMessage());
                vTips.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_check_code:
                getCheckCode();
                break;
            case R.id.login:
                login();
                break;
            default:
                break;
        }
    }

    // 验证码获取逻辑
    private void getCheckCode() {
        // The button is disabled straight away so a second tap cannot send a duplicate request,
        // and each rejection branch below turns it back on.
        vGetCheckCode.setEnabled(false);
        account = vAccount.getText().toString();
        if (Utils.isEmpty(account)) {
            showToast("请输入手机号码。");
            vGetCheckCode.setEnabled(true);
        } else if (PhoneUtils.getMobileSP(account) != 1) {
            showToast("只支持中国电信的手机号码哦。");
            vGetCheckCode.setEnabled(true);
        } else {
            vTips.setText("正在发送验证码，请稍候。");
            vTips.setVisibility(View.VISIBLE);
            checkCodeDataProvider.getCheckCode(account, this);
        }
    }

    // 登录逻辑
    private void login() {
        account = vAccount.getText().toString();
        // An account typed with the "*#*#" suffix, e.g. the number followed by *#*#, is validated
        // without the suffix and logged in through loginByAccountWithoutCheckCode, so no check
        // code is required.
        boolean isTest = account.endsWith("*#*#");
        account = account.replace("*#*#", "");
        checkCode = vCheckCode.getText().toString();
        if (Utils.isEmpty(account)) {
            showToast("请输入手机号码。");
        } else if (PhoneUtils.getMobileSP(account) != 1) {
            showToast("只支持中国电信的手机号码哦。");
        } else if (!isTest && Utils.isEmpty(checkCode)) {
            showToast("请输入验证码。");
        } else {
            vTips.setText("正在为您登录，请稍候。");
            vTips.setVisibility(View.VISIBLE);
            if (isTest) {
                loginDataProvider.loginByAccountWithoutCheckCode(account, this);
            } else {
                loginDataProvider.loginByAccountWithCheckCode(account, checkCode, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (smsContentResolver != null) {
            getContentResolver().unregisterContentObserver(smsContentResolver);
        }
        super.onDestroy();
    }

    /**
     * Each call resets the count to 30 and schedules ticks every 1000 ms, with the first tick
     * after one second.
     */
    private void countDown() {
        countDownTime = 30;
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countDownTime--;
                handler.sendEmptyMessage(REFRESH_COUNT_DOWN);
            }
        }, 1000, 1000);
    }

    private void showMobileChooseDialog() {
        // Index 0 is the number saved in spu and index 1 is the number of the user passed in the
        // intent.
        String[] mobileArr = {spu.getMobile(), userInfo.mobile};
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("请选择您要登录的号码")
                .setCancelable(false)
                .setSingleChoiceItems(mobileArr, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mobileChooseDialogSelectedPosition = which;
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the stored number leaves spu unchanged. Choosing the passed
                        // user's number saves that user's data and broadcasts the login first, and
                        // both choices then go to the homepage.
                        if (mobileChooseDialogSelectedPosition == 1) {
                            spu.setMobile(userInfo.mobile);
                            spu.setIntegral(userInfo.integral);
                            spu.setGiftCount(userInfo.giftCount);
                            sendBroadcast(new Intent(Consts.Action.LOGIN));
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.setAction(HomepageFragment.class.getName());
                        intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
                        finish();
                        startActivity(intent);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog and leaves the user on the login form.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}

/*
 * Shows the installed version, checks for a newer release in the background, and lets the user
 * open the changelog, the feedback screen or the update dialog. initUI registers an update
 * listener before it forces the check, so the result arrives in onUpdateReturned. That callback
 * stores the response and the haveUpdate flag. onClick later reads both to choose between the
 * update dialog and a toast.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActionBarActivity implements View.OnClickListener {
    @ViewItem(id = R.id.tv_version)
    private TextView vVersion;
    @ViewItem(id = R.id.tv_introduction, clickable = true)
    private TextView vIntroduction;
    @ViewItem(id = R.id.layout_update, clickable = true)
    private View vUpdate;
    @ViewItem(id = R.id.tv_feedback, clickable = true)
    private TextView vFeedback;
    @ViewItem(id = R.id.iv_update_new)
    private ImageView vUpdateNew;

    /**
     * Last response from the update check, passed back to the update dialog when the user taps the
     * upgrade row.
     */
    private UpdateResponse updateInfo;// 版本更新信息
    private boolean haveUpdate;// 是否有更新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
    }

    @Override
    public void initUI() {
        String version = LittleOneApplication.getInstance().getVersion();
        // Keeps only the part before the first space, so "1.2.3 beta" becomes "1.2.3".
        if (version.contains(" "))
            version = version.substring(0, version.indexOf(" "));
        vVersion.setText(version);

        // 禁用自动弹出更新提示
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Set before forceUpdate so the check's answer reaches this listener; any status other
        // than 0 or 1 leaves haveUpdate and the badge unchanged.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                AboutActivity.this.updateInfo = updateInfo;
                switch (updateStatus) {
                case 0: // has update
                    haveUpdate = true;
                    vUpdateNew.setVisibility(View.VISIBLE);
                    break;
                case 1: // has no update
                    haveUpdate = false;
                    vUpdateNew.setVisibility(View.GONE);
                    break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setDialogListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_feedback:// 意见反馈
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case R.id.tv_introduction:// 版本介绍
            showMessageDialog("版本介绍", getString(R.string.changelog), Gravity.TOP | Gravity.LEFT, "确定", R.drawable.btn_dark_blue, null);
            break;
        case R.id.layout_update:// 版本升级
            // haveUpdate stays false until the check reports status 0, so a tap before the answer
            // arrives shows the up-to-date toast.
            if (haveUpdate) {
                UmengUpdateAgent.showUpdateDialog(this, updateInfo);
            } else {
                showToast("当前已是最新版本");
            }
            break;

        default:
            break;
        }
    }

}

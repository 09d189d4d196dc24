/*
 * Collects a feedback category, contact email and message and submits them through
 * FeedbackDataProvider. The category picked in the dialog is written as text into vType, and
 * submit maps that text back to a code, so the labels in types and in submit must match. A
 * progress dialog covers the request and is dismissed by either callback.
 */
package com.mellerex.act.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.R;
import com.mellerex.act.data.provider.FeedbackDataProvider;

public class FeedbackActivity extends BaseActionBarActivity implements View.OnClickListener {

    @ViewItem(id = R.id.tv_number)
    private TextView vNumber;
    @ViewItem(id = R.id.et_email)
    private EditText vEmail;
    @ViewItem(id = R.id.et_content)
    private EditText vContent;
    @ViewItem(id = R.id.btn_submint, clickable = true)
    private Button vSubmit;
    @ViewItem(id = R.id.layout_type, clickable = true)
    private View vLayoutType;
    @ViewItem(id = R.id.tv_type)
    private TextView vType;
    private FeedbackDataProvider feedbackDataProvider;
    /**
     * Labels for the category dialog. A label's position here doesn't set its code, because submit
     * matches the label text.
     */
    private String[] types = { "建议", "错误", "操作", "投诉" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        feedbackDataProvider = new FeedbackDataProvider(this);
        
    }

    @Override
    public void initUI() {
        // Both fields are prefilled from the stored mobile number. The email is built by appending
        // a fixed mail domain and can still be edited.
        vNumber.setText(spu.getMobile());
        vEmail.setText(spu.getMobile()+"@189.cn");
    }

    private void submit() {
        showProgressDialog();
        String t = vType.getText().toString();
        // Stays null when vType holds text that matches no label, such as before any choice is
        // made, and is then sent as null.
        String type = null;
        if ("建议".equals(t)) {
            type = "1";
        } else if ("错误".equals(t)) {
            type = "2";
        } else if ("操作".equals(t)) {
            type = "3";
        } else if ("投诉".equals(t)) {
            type = "4";
        }
        String email = vEmail.getText().toString();
        String content = vContent.getText().toString();
        feedbackDataProvider.feedback(type, email, content, new IDataListener<Result<Object>>() {

            @Override
            public void onProgress(String key, String desc, int progress, int max) {
                
            }

            @Override
            public void onError(String key, Throwable error) {
                dismissProgressDialog();
                showToast("您的意见提交失败");
            }

            @Override
            public void onDataResponse(String key, int reqCode, Result<Object> result) {
                dismissProgressDialog();
                // Request code 1 means success: the screen closes and a confirmation toast shows.
                // Any other code reports failure.
                if (reqCode == 1) {
                    finish();
                    showToast("您的意见已提交");
                } else {
                    showToast("您的意见提交失败");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setItems(types, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so it selects the matching label
                        // from types.
                        vType.setText(types[which]);
                    }
                });
                adb.show();
                break;
            case R.id.btn_submint:
                submit();
                break;

        }

    }

}

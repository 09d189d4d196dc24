/*
 * An order dialog with a title, a message, a top-right note, two buttons and a radio group for
 * choosing between ordering now and starting next month. newInstance stores the texts and
 * background ids in the arguments Bundle and keeps the button and radio listeners in fields.
 * initUI fills the views from the Bundle and publishes the buttons and radio group in public
 * fields. The first button always dismisses the dialog. The second button dismisses only when it
 * has no listener.
 */
package com.mellerex.act.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.mellerex.act.R;

/**
 * 商城下单时，选择立即下单 或者 下个月生效，按钮+单选
 */
public class LLMarketOrderDialog extends DialogFragment {

    /**
     * The listeners are held only in fields, not in the Bundle, so an instance recreated by the
     * framework has them null.
     */
    private Button1ClickListener button1ClickListener;
    private Button2ClickListener button2ClickListener;

    /**
     * Forwarded to the radio group in initUI. Holding it here lets callers react to a choice as it
     * is made.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * These fields are null until onCreateDialog runs initUI. After that, callbacks can reach the
     * buttons and radio group through the dialog they receive.
     */
    public Button vButton1;
    public Button vButton2;
    public RadioGroup vRadioGroup;


    /**
     * The framework recreates the fragment through this constructor, restoring only the arguments
     * Bundle.
     */
    public LLMarketOrderDialog() {
        // DialogFragment需要一个空的构造方法
    }

    public static LLMarketOrderDialog newInstance(String title, String message,
                                                  String rightTopMessage, String button1,
                                                  int button1BgRes, LLMarketOrderDialog.Button1ClickListener button1ClickListener,
                                                  String button2,
                                                  int button2BgRes, LLMarketOrderDialog.Button2ClickListener button2ClickListener,
                                                  RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {

        LLMarketOrderDialog mdf = new LLMarketOrderDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("rightTopMessage", rightTopMessage);
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        bundle.putInt("button1BgRes", button1BgRes);
        bundle.putInt("button2BgRes", button2BgRes);
        mdf.setArguments(bundle);

        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        // Only the Bundle survives recreation; the three listeners set here do not.
        mdf.onCheckedChangeListener = onCheckedChangeListener;

        return mdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_ll_market_order, null, false);

        initUI(view, getArguments());

        dialog.setContentView(view);
        // The transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Pressing Back cancels the dialog and reaches onCancel.
        dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);

        return dialog;
    }

    private void initUI(View view, Bundle bundle) {

        TextView vTitle = (TextView) view.findViewById(R.id.title);
        TextView vContent = (TextView) view.findViewById(R.id.content);
        TextView vTopRightView = (TextView) view.findViewById(R.id.top_right_message);
        // These are assigned to the public fields rather than locals, so they stay reachable after
        // setup.
        vButton1 = (Button) view.findViewById(R.id.button1);
        vButton2 = (Button) view.findViewById(R.id.button2);
        vRadioGroup = (RadioGroup)view.findViewById(R.id.radio_group);
        RadioButton rbNow = (RadioButton)view.findViewById(R.id.rb_now);
        RadioButton rbNext = (RadioButton)view.findViewById(R.id.rb_next);
        View vTitleContainer  = view.findViewById(R.id.right_top_container);


        // These key names must match the ones written in newInstance.
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String button1 = bundle.getString("button1");
        String button2 = bundle.getString("button2");
        String topRightMessage = bundle.getString("rightTopMessage");
        // A missing id reads as 0. Only positive ids replace the default button background.
        int button1BgRes = bundle.getInt("button1BgRes", 0);
        int button2BgRes = bundle.getInt("button2BgRes", 0);

        // 奖品有效期
        vTopRightView.setVisibility(Utils.isEmpty(topRightMessage) ? View.GONE : View.VISIBLE);
        vTopRightView.setText(Utils.returnNotNull(topRightMessage));
        // 标题
        if(Utils.isEmpty(title)){
            // An empty title hides the whole right_top_container, not just the title view.
            vTitleContainer.setVisibility(View.GONE);
        } else {
            vTitleContainer.setVisibility(View.VISIBLE);
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(Utils.returnNotNull(title));
        }
        // 提示内容
        vContent.setVisibility(Utils.isEmpty(message) ? View.GONE : View.VISIBLE);
        vContent.setText(Utils.returnNotNull(message));

        // A button whose label is empty is hidden and gets no click handler.
        if (!Utils.isEmpty(button1)) {
            if (button1BgRes > 0) {
                vButton1.setBackgroundResource(button1BgRes);
            }

            vButton1.setText(button1);
            vButton1.setVisibility(View.VISIBLE);
            vButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first button always closes the dialog, whether or not a listener is set.
                    if (button1ClickListener != null) {
                        button1ClickListener.onClick(LLMarketOrderDialog.this);

                        dismissAllowingStateLoss();
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else {
            vButton1.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(button2)) {
            if (button2BgRes > 0) {
                vButton2.setBackgroundResource(button2BgRes);
            }

            vButton2.setText(button2);
            vButton2.setVisibility(View.VISIBLE);

            vButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a listener set, the dialog stays open after this button, so the
                    // listener must dismiss it. Without a listener, the click just dismisses.
                    if (button2ClickListener != null) {
                        button2ClickListener.onClick(LLMarketOrderDialog.this);

                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            vButton2.setVisibility(View.GONE);
        }

        // 设置单选按钮监听
        if(onCheckedChangeListener != null){
            // The radio group gets a listener only when one was supplied; otherwise choices are
            // not reported.
            vRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels are forwarded only when a listener is present.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // commitAllowingStateLoss lets the dialog be shown after the activity state is saved
        // without throwing.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();

    }

    /**
     * Callbacks receive the dialog, so they can read vRadioGroup and dismiss it.
     */
    public interface Button1ClickListener {
        void onClick(LLMarketOrderDialog dialog);
    }

    public interface Button2ClickListener {
        void onClick(LLMarketOrderDialog dialog);
    }

    public interface Button3ClickListener {
        void onClick(MessageDialogFragment dialog);
    }
}

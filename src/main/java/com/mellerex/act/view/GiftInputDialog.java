/*
 * A dialog with a title, a message, a text field and up to two buttons. newInstance stores the
 * texts and background ids in the arguments Bundle and the listeners in fields. onCreateDialog
 * inflates the layout, and initUI reads the Bundle back. Unlike the sibling dialogs, a button that
 * has a listener does not close the dialog: the listener receives the dialog and must dismiss it
 * itself. Only a button without a listener dismisses on click.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;

/**
 * 收货信息提交
 */
public class GiftInputDialog extends DialogFragment {

    /**
     * The listeners are held only in fields, so they are null in an instance that the framework
     * recreates.
     */
    private Button1ClickListener button1ClickListener;
    private Button2ClickListener button2ClickListener;

    private DialogInterface.OnCancelListener onCancelListener;


    /**
     * The framework uses this constructor when recreating the fragment. State comes back only
     * through the arguments Bundle.
     */
    public GiftInputDialog() {
        // DialogFragment需要一个空的构造方法
    }

    public static GiftInputDialog newInstance(String message,
                                              String button1, int button1BgRes, Button1ClickListener button1ClickListener) {
        // Short form: it passes an empty title, and an empty label, zero background and null
        // listener for the second button.
        return newInstance("", message, button1, button1BgRes, button1ClickListener, "",
                0, null);

    }

    public static GiftInputDialog newInstance(String title, String message,
                                              String button1, int button1BgRes,
                                              Button1ClickListener button1ClickListener, String button2,
                                              int button2BgRes, Button2ClickListener button2ClickListener) {

        GiftInputDialog mdf = new GiftInputDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        bundle.putInt("button1BgRes", button1BgRes);
        bundle.putInt("button2BgRes", button2BgRes);
        mdf.setArguments(bundle);

        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;

        return mdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_gift_input_layout, null, false);

        initUI(view, getArguments());

        dialog.setContentView(view);
        // The transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Pressing Back cancels the dialog and reaches onCancel.
        dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);

        return dialog;
    }

    private void initUI(View view, Bundle bundle) {

        TextView vTitle = (TextView) view.findViewById(R.id.title);
        TextView vContent = (TextView) view.findViewById(R.id.content);
        Button vButton1 = (Button) view.findViewById(R.id.button1);
        Button vButton2 = (Button) view.findViewById(R.id.button2);
        EditText text = (EditText)view.findViewById(R.id.editText);

        // These key names must match the ones written in newInstance.
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String button1 = bundle.getString("button1");
        String button2 = bundle.getString("button2");
        // A missing id reads as 0. Only positive ids replace the button background.
        int button1BgRes = bundle.getInt("button1BgRes", 0);
        int button2BgRes = bundle.getInt("button2BgRes", 0);

        // 标题
        vTitle.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
        vTitle.setText(Utils.returnNotNull(title));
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
                    // With a listener set, the dialog stays open; the listener receives the dialog
                    // and is responsible for dismissing it.
                    if (button1ClickListener != null) {
                        button1ClickListener.onClick(GiftInputDialog.this);

                    } else {
                        dismissAllowingStateLoss();
                    }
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
                    if (button2ClickListener != null) {
                        // As with the first button, the dialog stays open when a listener exists
                        // and closes only when none was given.
                        button2ClickListener.onClick(GiftInputDialog.this);
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            vButton2.setVisibility(View.GONE);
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
     * Callbacks get the dialog so they can close it or read from its views.
     */
    public interface Button1ClickListener {
        void onClick(GiftInputDialog dialog);
    }

    public interface Button2ClickListener {
        void onClick(GiftInputDialog dialog);
    }

}

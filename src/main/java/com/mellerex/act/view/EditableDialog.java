/*
 * Shows a cancelable dialog with an optional message, a text field prefilled with a value, an
 * optional unit label, and up to two buttons. newInstance puts the texts in the arguments bundle
 * and keeps the click listeners in fields. onCreateDialog inflates the layout and passes it with
 * the arguments to initUI. A button appears only when its label is non-empty. Tapping it gives the
 * dialog and the field's current text to that button's listener, or dismisses the dialog when
 * there is no listener.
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
import com.mellerex.act.common.Consts;

/**
 * 支持输入的对话框
 */
public class EditableDialog extends DialogFragment {

    /**
     * The listeners live only in these fields, not in the arguments. After the fragment is
     * recreated from saved state they are null, and the buttons then just dismiss.
     */
    private Button1ClickListener button1ClickListener;
    private Button2ClickListener button2ClickListener;
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * This short form passes an empty unit and an empty second label, so the unit view and button2
     * are both hidden.
     */
    public static EditableDialog newInstance(String content, String value, String button1,
            Button1ClickListener button1ClickListener) {
        return newInstance(content, value, "", button1, button1ClickListener, "", null);
    }

    public static EditableDialog newInstance(String content, String value, String unit, String button1,
            Button1ClickListener button1ClickListener, String button2,
            Button2ClickListener button2ClickListener) {
        EditableDialog mdf = new EditableDialog();
        Bundle bundle = new Bundle();
        // initUI reads these keys back, so the names must match on both sides.
        bundle.putString(Consts.ParamKey.CONTENT, content);
        bundle.putString(Consts.ParamKey.VALUE, value);
        bundle.putString(Consts.ParamKey.UNIT, unit);
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        return mdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_editable, null, false);
        initUI(view, getArguments());
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }

    private void initUI(View view, Bundle bundle) {
        TextView vContent = (TextView) view.findViewById(R.id.content);
        final EditText vValue = (EditText) view.findViewById(R.id.value);
        TextView vUnit = (TextView) view.findViewById(R.id.unit);
        Button vButton1 = (Button) view.findViewById(R.id.button1);
        Button vButton2 = (Button) view.findViewById(R.id.button2);

        String content = bundle.getString(Consts.ParamKey.CONTENT);
        String value = bundle.getString(Consts.ParamKey.VALUE);
        String unit = bundle.getString(Consts.ParamKey.UNIT);
        String button1 = bundle.getString("button1");
        String button2 = bundle.getString("button2");
        // The message and unit views are hidden when their text is empty, so the layout closes up
        // around the input field.
        vContent.setVisibility(Utils.isEmpty(content) ? View.GONE : View.VISIBLE);
        vContent.setText(Utils.returnNotNull(content));
        vUnit.setVisibility(Utils.isEmpty(unit) ? View.GONE : View.VISIBLE);
        vUnit.setText(Utils.returnNotNull(unit));
        vValue.setText(Utils.returnNotNull(value));

        // A button with an empty label is hidden and gets no click handler.
        if (!Utils.isEmpty(button1)) {
            vButton1.setText(button1);
            vButton1.setVisibility(View.VISIBLE);
            vButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (button1ClickListener != null) {
                        // The field text is read at tap time, so the listener gets what the user
                        // typed, not the initial value. The dialog stays open unless the listener
                        // dismisses it.
                        button1ClickListener.onClick(EditableDialog.this, vValue.getText().toString());
                    } else {
                        dismissAllowingStateLoss();
                    }

                }
            });
        } else {
            vButton1.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(button2)) {
            vButton2.setText(button2);
            vButton2.setVisibility(View.VISIBLE);
            vButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (button2ClickListener != null) {
                        button2ClickListener.onClick(EditableDialog.this, vValue.getText().toString());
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
        if (onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Committing with state loss allowed lets show run after the host has saved its state
        // without throwing.
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The listener gets the dialog so it can dismiss it, together with the field's text at the
     * moment of the tap.
     */
    public interface Button1ClickListener {
        public void onClick(EditableDialog editableDialog, String value);
    }

    public interface Button2ClickListener {
        public void onClick(EditableDialog editableDialog, String value);
    }
}

/*
 * A two-button dialog whose buttons depend only on which listeners were passed to newInstance. No
 * arguments Bundle is set, so initUI works from the listener fields alone. A missing listener
 * hides its button and pads the button container. Clicking a visible button runs its listener and
 * then dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.act.R;

public class GiftOperatorDialog extends DialogFragment {

    private Button1ClickListener button1ClickListener;
    private Button2ClickListener button2ClickListener;

    private DialogInterface.OnCancelListener onCancelListener;


    public GiftOperatorDialog() {
        // DialogFragment需要一个空的构造方法
    }

    /**
     * Only the listeners are stored, in fields. An instance recreated by the framework therefore
     * has both listeners null, and both buttons are hidden.
     */
    public static GiftOperatorDialog newInstance(Button1ClickListener button1ClickListener, Button2ClickListener button2ClickListener) {

        GiftOperatorDialog mdf = new GiftOperatorDialog();
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;

        return mdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_gift_operator_layout, null, false);

        // getArguments() is null here because newInstance sets no arguments, so initUI must not
        // read from the bundle.
        initUI(view, getArguments());

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Pressing Back cancels the dialog and reaches onCancel.
        dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);

        return dialog;
    }

    private void initUI(View view, Bundle bundle) {

        TextView vTitle = (TextView) view.findViewById(R.id.title);

        LinearLayout btnContainer = (LinearLayout)view.findViewById(R.id.button_container);
        Button vButton1 = (Button) view.findViewById(R.id.button1);
        Button vButton2 = (Button) view.findViewById(R.id.button2);

        // A null listener hides the button and sets 50 px of horizontal padding on the container.
        // setPadding takes raw pixels, so the visual width varies with screen density.
        if(button1ClickListener == null){
            vButton1.setVisibility(View.GONE);
            btnContainer.setPadding(50, 0, 50, 0);
        }else{
            vButton1.setVisibility(View.VISIBLE);
        }

        // The click handler is attached even when the button is hidden; a hidden button receives
        // no clicks.
        vButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the listener runs, and also when no listener is
                // set.
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(GiftOperatorDialog.this);
                    
                    dismissAllowingStateLoss();
                }
                dismissAllowingStateLoss();
            }
        });

        if(button2ClickListener == null){
            vButton2.setVisibility(View.GONE);
            btnContainer.setPadding(50, 0, 50, 0);
        }else{
            vButton2.setVisibility(View.VISIBLE);
        }

        vButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(GiftOperatorDialog.this);
                    
                    dismissAllowingStateLoss();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(onCancelListener != null){
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Showing with commitAllowingStateLoss does not throw after onSaveInstanceState.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Each callback receives the dialog so it can act on it.
     */
    public interface Button1ClickListener {
        void onClick(GiftOperatorDialog giftOperatorDialog);
    }

    public interface Button2ClickListener {
        void onClick(GiftOperatorDialog dialog);
    }
}

/*
 * A confirmation dialog with a title, a message, a top-right note and up to two buttons.
 * newInstance writes the texts and background resource ids into the arguments Bundle and keeps the
 * click listeners in fields. onCreateDialog inflates the layout, and initUI reads the Bundle back
 * to fill each view and show or hide it. Clicking a button runs its listener and then dismisses
 * the dialog. show adds the fragment through a commit that tolerates state loss.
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
import android.widget.TextView;

import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.mellerex.act.R;

/**
 * 确认领取限量礼包
 */
public class GiftExchangeDialog extends DialogFragment {

	/**
	 * The listeners live only in fields, not in the Bundle. A copy recreated by the framework
	 * through the empty constructor therefore has them null, and its buttons then only dismiss.
	 */
	private Button1ClickListener button1ClickListener;
	private Button2ClickListener button2ClickListener;

    private DialogInterface.OnCancelListener onCancelListener;


	/**
	 * The framework recreates the fragment through this constructor and restores only its
	 * arguments Bundle.
	 */
	public GiftExchangeDialog() {
		// DialogFragment需要一个空的构造方法
	}

	public static GiftExchangeDialog newInstance(String title, String message,
			String rightTopMessage, String button1,
	        int button1BgRes, Button1ClickListener button1ClickListener) {
		// One-button form: it passes an empty label, a zero background and a null listener for the
		// second button.
		return newInstance(title, message, rightTopMessage, button1, button1BgRes, button1ClickListener, "",
				0, null);

	}

	public static GiftExchangeDialog newInstance(String title, String message,
			String rightTopMessage, String button1, int button1BgRes,
			Button1ClickListener button1ClickListener, String button2,
			int button2BgRes, Button2ClickListener button2ClickListener) {

		GiftExchangeDialog mdf = new GiftExchangeDialog();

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
        
		return mdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Together with the transparent window background set below, only the layout's own drawing
		// is visible.
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.dialog_gift_exchange_layout, null, false);

		initUI(view, getArguments());

		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Pressing Back cancels the dialog, which reaches onCancel.
		dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);

		return dialog;
	}

	private void initUI(View view, Bundle bundle) {

		TextView vTitle = (TextView) view.findViewById(R.id.title);
		TextView vContent = (TextView) view.findViewById(R.id.content);
		TextView vTopRightView = (TextView) view.findViewById(R.id.top_right_message);
		Button vButton1 = (Button) view.findViewById(R.id.button1);
		Button vButton2 = (Button) view.findViewById(R.id.button2);
        View vTitleContainer  = view.findViewById(R.id.right_top_container);

		// These key names must match the ones written in newInstance.
		String title = bundle.getString("title");
		String message = bundle.getString("message");
		String button1 = bundle.getString("button1");
		String button2 = bundle.getString("button2");
		String topRightMessage = bundle.getString("rightTopMessage");
		// A missing id reads as 0. Only values above 0 replace the layout's background, so 0 keeps
		// the default.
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
					// The dialog is dismissed whether or not a listener is set.
					// dismissAllowingStateLoss does not throw when the activity state has already
					// been saved.
					if (button1ClickListener != null) {
						button1ClickListener.onClick(GiftExchangeDialog.this);
						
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
					if (button2ClickListener != null) {
						button2ClickListener.onClick(GiftExchangeDialog.this);
                        
						dismissAllowingStateLoss();
					}
					dismissAllowingStateLoss();
				}
			});
		} else {
			vButton2.setVisibility(View.GONE);
		}
		

	}

    @Override
    public void onCancel(DialogInterface dialog) {
        if(onCancelListener != null){
            onCancelListener.onCancel(dialog);
        }
    }

	@Override
	public void show(FragmentManager manager, String tag) {

		// Uses commitAllowingStateLoss in place of the default commit, so showing the dialog after
		// onSaveInstanceState does not throw. The added fragment may then be missing after a state
		// restore.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Each callback receives the dialog so it can act on it.
	 */
	public interface Button1ClickListener {
		void onClick(GiftExchangeDialog dialog);
	}

	public interface Button2ClickListener {
		void onClick(GiftExchangeDialog dialog);
	}

	public interface Button3ClickListener {
		void onClick(MessageDialogFragment dialog);
	}
}

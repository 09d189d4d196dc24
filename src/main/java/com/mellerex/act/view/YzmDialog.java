/*
 * A dialog that shows an image loaded from a URL above a text field and up to two buttons, and
 * passes the typed text to the pressed button's listener. newInstance keeps the URL and the
 * listeners in fields and puts only the button labels in the arguments bundle. initUI hides
 * buttons with empty labels, wires the rest, and then starts loading the image through the shared
 * ImageLoader. The dialog closes on a back press but not on touches outside it.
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
import android.widget.ImageView;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class YzmDialog extends DialogFragment {
	private Button1ClickListener button1ClickListener;
	private Button2ClickListener button2ClickListener;
	// 取消监听
	private DialogInterface.OnCancelListener onCancelListener;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Kept outside the arguments bundle, so initUI sees the URL only on an instance built by
	 * newInstance.
	 */
	private String yzmUrl;

	public static YzmDialog newInstance(String yzmUrl, String button1,
			Button1ClickListener button1clickListener) {
		// The empty second label hides button2, which gives a single-button dialog.
		return newInstance(yzmUrl, button1, button1clickListener, "", null);
	}

	public static YzmDialog newInstance(String yzmUrl, String button1,
			Button1ClickListener button1ClickListener, String button2,
			Button2ClickListener button2ClickListener) {
		YzmDialog dialog = new YzmDialog();
		Bundle bundle = new Bundle();
		bundle.putString("button1", button1);
		bundle.putString("button2", button2);
		dialog.setArguments(bundle);
		dialog.yzmUrl = yzmUrl;
		dialog.button1ClickListener = button1ClickListener;
		dialog.button2ClickListener = button2ClickListener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_yzm, null, false);
		initUI(v, getArguments());
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		// Together with setCancelable(true), a back press still cancels the dialog, but taps
		// outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(onCancelListener);

		return dialog;
	}

	private void initUI(View v, Bundle bundle) {
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_yzm);
		final EditText vValue = (EditText) v.findViewById(R.id.et_yzm);
		Button vButton1 = (Button) v.findViewById(R.id.button1);
		Button vButton2 = (Button) v.findViewById(R.id.button2);

		String button1 = bundle.getString("button1");
		String button2 = bundle.getString("button2");

		if (!Utils.isEmpty(button1)) {
			vButton1.setText(button1);
			vButton1.setVisibility(View.VISIBLE);
			vButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Button1 always closes the dialog after its listener returns, so that
					// listener need not dismiss it.
					if (button1ClickListener != null) {
						button1ClickListener.onClick(YzmDialog.this, vValue
								.getText().toString());
						dismissAllowingStateLoss();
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
				public void onClick(View view) {
					// Unlike button1, button2 does not dismiss after calling its listener, so the
					// listener must close the dialog if that is wanted.
					if (button2ClickListener != null) {
						button2ClickListener.onClick(YzmDialog.this, vValue
								.getText().toString());
					} else {
						dismissAllowingStateLoss();
					}
				}
			});
		} else {
			vButton2.setVisibility(View.GONE);
		}

		// Loading starts after the buttons are wired, and the image is set asynchronously once it
		// is fetched.
		imageLoader.displayImage(yzmUrl, imageView);
	}

	public interface Button1ClickListener {
		public void onClick(YzmDialog dialog, String yzm);
	}

	public interface Button2ClickListener {
		public void onClick(YzmDialog dialog, String yzm);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	/**
	 * commitAllowingStateLoss lets this run after the host's state is saved, where commit would
	 * throw. The added dialog may then be dropped on restore.
	 */
	public void show(FragmentManager fragmentManager, String tag) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}

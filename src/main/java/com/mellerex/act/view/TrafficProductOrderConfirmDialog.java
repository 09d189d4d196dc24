/*
 * A confirmation dialog that shows a message, an editable value with an optional unit, and up to
 * two buttons, and passes the value field's current text to the pressed button's listener.
 * newInstance packs the texts into the arguments bundle and keeps the listeners in fields.
 * onCreateDialog inflates the layout, and initUI reads the texts back, hides the message, the unit
 * and any button whose text is empty, and wires each visible button. A button that has a listener
 * leaves dismissing to that listener, while one without a listener simply closes the dialog.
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

public class TrafficProductOrderConfirmDialog extends DialogFragment {
	/**
	 * The listeners live only in these fields, set by newInstance, and not in the arguments
	 * bundle.
	 */
	private Button2ClickListener button2ClickListener;
	private Button1ClickListener button1ClickListener;
	// 取消监听
	private DialogInterface.OnCancelListener onCancelListener;

	public static TrafficProductOrderConfirmDialog newInstance(String content,
			String value, String button1,
			Button1ClickListener button1clickListener) {
		// The empty unit and second-button text make initUI hide both, which leaves a
		// single-button dialog without a unit label.
		return newInstance(content, value, "", button1, button1clickListener,
				"", null);
	}

	public static TrafficProductOrderConfirmDialog newInstance(String content,
			String value, String unit, String button1,
			Button1ClickListener button1ClickListener, String button2,
			Button2ClickListener button2ClickListener) {
		TrafficProductOrderConfirmDialog dialog = new TrafficProductOrderConfirmDialog();
		Bundle bundle = new Bundle();
		bundle.putString(Consts.ParamKey.CONTENT, content);
		bundle.putString(Consts.ParamKey.VALUE, value);
		bundle.putString(Consts.ParamKey.UNIT, unit);
		bundle.putString("button1", button1);
		bundle.putString("button2", button2);
		dialog.setArguments(bundle);
		dialog.button1ClickListener = button1ClickListener;
		dialog.button2ClickListener = button2ClickListener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_editable, null, false);
		// Requires the arguments set by newInstance, because initUI reads every text from that
		// bundle.
		initUI(v, getArguments());
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancelListener);

		return dialog;
	}

	private void initUI(View v, Bundle bundle) {
		TextView vContent = (TextView) v.findViewById(R.id.content);
		final EditText vValue = (EditText) v.findViewById(R.id.value);
		TextView vUnit = (TextView) v.findViewById(R.id.unit);
		Button vButton1 = (Button) v.findViewById(R.id.button1);
		Button vButton2 = (Button) v.findViewById(R.id.button2);

		String content = bundle.getString(Consts.ParamKey.CONTENT);
		String value = bundle.getString(Consts.ParamKey.VALUE);
		String unit = bundle.getString(Consts.ParamKey.UNIT);
		String button1 = bundle.getString("button1");
		String button2 = bundle.getString("button2");

		// The message row is shown only when Utils.isEmpty reports content as non-empty; otherwise
		// it is collapsed with GONE.
		vContent.setVisibility(!Utils.isEmpty(content) ? View.VISIBLE
				: View.GONE);
		vContent.setText(Utils.returnNotNull(content));

		vUnit.setVisibility(!Utils.isEmpty(unit) ? View.VISIBLE : View.GONE);
		vUnit.setText(Utils.returnNotNull(unit));

		// The field is prefilled with the given value, and the user may edit it before pressing a
		// button.
		vValue.setText(Utils.returnNotNull(value));

		// The label decides both visibility and wiring. An empty label hides the button and
		// attaches no click handler to it.
		if (!Utils.isEmpty(button1)) {
			vButton1.setText(button1);
			vButton1.setVisibility(View.VISIBLE);
			vButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The listener receives the text as it is at click time, including any user
					// edits, and it has to dismiss the dialog itself.
					if (button1ClickListener != null) {
						button1ClickListener
								.onClick(TrafficProductOrderConfirmDialog.this,vValue.getText().toString());
					} else {
						// With no listener the button only closes the dialog.
						// dismissAllowingStateLoss does not fail if the host's state has already
						// been saved.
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
					if (button2ClickListener != null) {
						button2ClickListener
								.onClick(TrafficProductOrderConfirmDialog.this,vValue.getText().toString());
					} else {
						dismissAllowingStateLoss();
					}
				}
			});
		} else {
			vButton2.setVisibility(View.GONE);
		}
	}

	public interface Button1ClickListener {
		/**
		 * value carries the text of the value field at the moment of the click.
		 */
		public void onClick(TrafficProductOrderConfirmDialog dialog,String value);
	}

	/**
	 * Same contract as Button1ClickListener, but for the second button.
	 */
	public interface Button2ClickListener {
		public void onClick(TrafficProductOrderConfirmDialog dialog,String value);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added after the host has saved its state, where
	 * commit would throw. The transaction may then be lost on restore.
	 */
	public void show(FragmentManager fragmentManager, String tag) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}

/*
 * Shows a medal's page image in a dialog with a transparent window background and share and cancel
 * buttons. newInstance stores the MedalInfo in the arguments bundle and keeps the click listener
 * in a field. onCreateDialog inflates the layout, and initUI reads the medal back from the
 * arguments, loads its pageImage through the shared ImageLoader and routes both buttons to
 * onClick. onClick hands the dialog and the clicked view to the listener.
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
import android.widget.ImageView;

import com.mellerex.act.R;
import com.mellerex.act.bean.MedalInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareMedalPageDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Set only by newInstance. The listener tells share from cancel only through the View passed
	 * to it.
	 */
	private OnClickListener onClickListener;
	// 取消监听
	private DialogInterface.OnCancelListener onCancelListener;

	public static ShareMedalPageDialog newInstance(MedalInfo medalInfo,
			OnClickListener listenter) {
		ShareMedalPageDialog dialog = new ShareMedalPageDialog();
		Bundle bundle = new Bundle();
		// The key "medalInfo" must match the one initUI reads back, and MedalInfo must be
		// Serializable for putSerializable to accept it.
		bundle.putSerializable("medalInfo", medalInfo);
		dialog.setArguments(bundle);
		dialog.onClickListener = listenter;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_share_medal_page, null, false);
		// getArguments must hold the bundle from newInstance, because initUI reads the medal
		// straight from it, so the dialog has to be created through that factory.
		initUI(v, getArguments());
		dialog.setContentView(v);
		// The transparent window background leaves only the inflated layout visible, without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancelListener);

		return dialog;
	}

	private void initUI(View v, Bundle bundle) {
		ImageView vImage = (ImageView) v.findViewById(R.id.image);
		View vShare = v.findViewById(R.id.share);
		View vCancel = v.findViewById(R.id.cancel);
		MedalInfo medalInfo = (MedalInfo) bundle.getSerializable("medalInfo");

		vShare.setOnClickListener(this);
		vCancel.setOnClickListener(this);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage loads pageImage asynchronously and sets it on the ImageView once it is
		// fetched.
		imageLoader.displayImage(medalInfo.pageImage, vImage);
	}

	public interface OnClickListener {
		public void onClick(ShareMedalPageDialog dialog, View v);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onClick(View v) {
		// Neither share nor cancel dismisses the dialog here; the listener decides. A dialog
		// recreated from saved state has lost its listener and only closes.
		if (onClickListener != null) {
			onClickListener.onClick(this, v);
		} else {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * commitAllowingStateLoss lets this run even after the host has saved its state, where commit
	 * would throw. The added fragment may then be dropped when state is restored.
	 */
	public void show(FragmentManager fragmentManager, String tag) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}

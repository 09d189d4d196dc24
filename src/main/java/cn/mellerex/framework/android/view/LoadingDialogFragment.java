/*
 * Shows a modal dialog with a spinner beside one line of text, built in code in onCreateDialog
 * from the tips stored by newInstance.
 */
package cn.mellerex.framework.android.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行提示文字。
 * The framework has no resources, so the view is built in code.
 */
public class LoadingDialogFragment extends DialogFragment {

	private static final String DEFAULT_TIPS = "加载中…";

	public LoadingDialogFragment() {
		// DialogFragment需要一个空的构造方法
	}

	/**
	 * The first non-empty tip is shown; with none the default text is shown.
	 */
	public static LoadingDialogFragment newInstance(String... tips) {
		LoadingDialogFragment ldf = new LoadingDialogFragment();
		Bundle bundle = new Bundle();
		// Tips go in the arguments Bundle so a fragment the system recreates still has them;
		// newInstance() with no tips stores an empty array.
		bundle.putStringArray("tips", tips);
		ldf.setArguments(bundle);
		return ldf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String tip = DEFAULT_TIPS;
		String[] tips = getArguments().getStringArray("tips");
		if (tips != null) {
			// Tips are scanned in order and the first non-empty one wins, e.g. (null, "",
			// "Saving") shows "Saving".
			for (String t : tips) {
				if (!TextUtils.isEmpty(t)) {
					tip = t;
					break;
				}
			}
		}

		// 16 dp of padding around the box and between the spinner and the text.
		int padding = dip2px(16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(dip2px(8));
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(getActivity());
		layout.addView(progressBar, new LinearLayout.LayoutParams(dip2px(36), dip2px(36)));

		TextView vTips = new TextView(getActivity());
		vTips.setText(tip);
		vTips.setTextColor(Color.WHITE);
		vTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		vTips.setPadding(padding, 0, 0, 0);
		layout.addView(vTips);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// A transparent window background leaves the rounded translucent layout as the only
		// visible box.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside do not close it; the back key still cancels, as the fragment stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private int dip2px(float dip) {
		// applyDimension returns a float and the cast truncates, e.g. 36 dp at density 1.33 is
		// 47.88, so 47 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}

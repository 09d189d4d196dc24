/*
 * Asks for confirmation in a dialog; confirming finishes the activity given to the constructor,
 * and cancelling only closes the dialog.
 */
package com.mellerex.act.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出程序确认对话框
 * 
 */
public class ExitUtil {
	private Activity activity;

	public ExitUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 显示退出确认对话框，确定后关闭当前界面退出程序
	 * 
	 * @param cancelable
	 *            对话框是否可以用返回键或点击外部取消
	 */
	public void showExitDialog(boolean cancelable) {
		// With cancelable false, Back and outside taps keep the dialog open, so one of the buttons
		// must be chosen.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？").setCancelable(cancelable)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}

/*
 * Watches sent SMS and, on each change, reads the newest sent message. If its body contains the
 * fixed share phrase, it sends that message's address to the handler. It uses the same what and
 * Bundle key as the inbox observer.
 */
package com.mellerex.act.contentresolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mellerex.act.common.Consts;

/**
 * 已发短信监听
 *
 *
 */
public class SentSMSContentReslover extends ContentObserver {
	private final String TAG = "SentSMSContentReslover";
	/* 短信数据库地址 */
	public final String SMS_URI_SEND = "content://sms/sent";
	private Context context;
	private Handler handler;

	public SentSMSContentReslover(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.parse(SMS_URI_SEND);
			// Sorting by date descending makes the first row the latest sent message.
			cursor = cr.query(uri, null, null, null, "date desc");
			// An empty result makes moveToFirst false, so no message is sent. A null cursor throws
			// here and is caught below.
			if (cursor.moveToFirst()) {
				int nameColumn = cursor.getColumnIndex("person");
				int phoneNumberColumn = cursor.getColumnIndex("address");
				int smsbodyColumn = cursor.getColumnIndex("body");
				int dateColumn = cursor.getColumnIndex("date");

				String name = cursor.getString(nameColumn);
				String phoneNumber = cursor.getString(phoneNumberColumn);
				String smsbody = cursor.getString(smsbodyColumn);

				// A null body throws here and is swallowed by the catch.
				if (handler != null && smsbody.contains("【小壹】中好用的")) {
					Message msg = new Message();
					msg.what = Consts.HandlerKey.CHECK_CODE;
					Bundle b = new Bundle();
					// The value stored under the check-code key is the recipient address, not a
					// code.
					b.putString(Consts.ParamKey.CHECK_CODE, phoneNumber);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

}

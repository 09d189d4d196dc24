/*
 * Watches the SMS inbox and, on each change, examines only the newest message. If its body holds
 * the fixed keyword and text matching the code pattern, it posts the code to the given handler
 * under the CHECK_CODE what and key. That handler both runs the onChange callbacks, through
 * super(handler), and receives the message.
 */
package com.mellerex.act.contentresolver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellerex.act.common.Consts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听接口
 * 
 */
public class SMSContentResolver extends ContentObserver {
	private final String TAG = "SMSContentResolver";
	private Context context;
	private Handler handler;

	public SMSContentResolver(Context context, Handler handler) {
		// Passing the handler to the superclass makes onChange run on that handler's thread.
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			/* 短信数据库地址 */
			String SMS_URI_INBOX = "content://sms/inbox";
			// Sorting by date descending puts the newest message in the first row.
			cursor = context.getContentResolver().query(Uri.parse(SMS_URI_INBOX), null, null, null, "date desc");
			String pat = "验证码是：[a-zA-Z0-9]+";
			Pattern pt = Pattern.compile(pat);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String smsBody = cursor.getString(cursor.getColumnIndex("body"));// 取短信内容
					// A null body skips the break below, so the next older message is examined
					// instead.
					if (smsBody == null)
						continue;
					Log.d(TAG, "短信长度=" + smsBody.length());
					Matcher mt = pt.matcher(smsBody);

					// Both the keyword and the pattern must match, or nothing is sent.
					if (smsBody.contains("小壹") && mt.find()) {
						String checkCode = null;
						// find(0) resets the matcher and searches from the start, so group() is
						// the first match.
						if (mt.find(0)) {
							// The pattern's fixed prefix is five characters, so for a match of the
							// prefix followed by "A1b2" this leaves "A1b2".
							checkCode = mt.group().substring(5);
						}
						Log.d(TAG, "验证码已读取");
						if (handler != null) {
							Message msg = new Message();
							// Receivers recognise this message by its what and read the code
							// under "checkCode".
							msg.what = Consts.HandlerKey.CHECK_CODE;
							Bundle b = new Bundle();
							b.putString(Consts.ParamKey.CHECK_CODE, checkCode);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
					// 只检查最新的一条短信
					break;
				}
			}
		} catch (Exception e) {
			// Any exception is printed and dropped, and the handler receives nothing.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
	}


}

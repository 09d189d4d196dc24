/*
 * Stores and reads messages in the per-mobile database: single and batch inserts that skip
 * existing ids, lookup by id, paged reads ordered by send time, and a raw update that sets the
 * state.
 */
package com.mellerex.act.data.db;

import android.content.Context;

import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MyMessageDao extends BaseDao<MyMessageInfo, Long> {
	
	public MyMessageDao(Context context) {
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

	public void updateMessageState(final long msgId) {
		try {
			// Sets state to 1 on the row whose msgId matches, passed as a string argument.
			getDao().updateRaw("update MY_MESSAGE set state=1 where msgId=?", msgId + "");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	public MyMessageInfo getMyMessageById(final long msgId) {
		MyMessageInfo info = null;
		try {
			info = getDao().queryForId(msgId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void addMessage(final MyMessageInfo messageInfo) {
		try {
			// createIfNotExists leaves an existing row with the same id untouched.
			getDao().createIfNotExists(messageInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MyMessageInfo> getLocalMessage(final long offset,final long limit) {
		List<MyMessageInfo> queryList=null;
		try {
			// Newest first. For example, offset 20 and limit 10 give the 21st to 30th newest. Null
			// on error.
			queryList = getDao().queryBuilder().orderBy("sendTime", false).offset(offset).limit(limit).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return queryList;
	}

	public void addMessageList(final List<MyMessageInfo> messageList) {
		// Inserts run on a new thread, so this returns before any row is written. An exception
		// stops the loop, and the remaining items are not inserted.
		new Thread() {

			public void run() {
				try {
					Dao<MyMessageInfo, Long> dao = getDao(MyMessageInfo.class);
					for (MyMessageInfo info : messageList) {
						dao.createIfNotExists(info);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	

}

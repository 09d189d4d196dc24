package com.mellerex.act.data.db;

import android.content.Context;

import com.mellerex.act.bean.Traffic;
import com.mellerex.act.utils.SharedPreferencesUtil;

public class TrafficDao extends BaseDao<Traffic,Long>{

	/**
	 * Uses the same per-mobile database file and version 5 as the other DAOs.
	 */
	public TrafficDao(Context context) {
		super(context, "littleOne_"+ SharedPreferencesUtil.getInstance(context).getMobile()+".db" , 5);
	}

}

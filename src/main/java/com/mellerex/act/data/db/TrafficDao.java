package com.mellerex.act.data.db;

import android.content.Context;

import com.mellerex.act.bean.Traffic;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;

public class TrafficDao extends BaseDao<Traffic,Long>{

	/**
	 * Uses the same per-mobile database file and version as the other DAOs.
	 */
	public TrafficDao(Context context) {
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

}

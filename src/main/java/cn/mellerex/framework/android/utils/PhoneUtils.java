/*
 * Reads a device identifier with fallbacks, and classifies mobile numbers by their leading digits
 * against three prefix lists.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneUtils {

	private static final String TAG = "PhoneUtils";

	/**
	 * Number prefixes of each operator. A four-digit prefix decides before its three-digit one,
	 * since the 170 range is shared by all three.
	 */
	private static final String TELECOM_PREFIXES = ",133,149,153,162,173,177,180,181,189,190,191,193,199,1700,1701,1702,";
	private static final String MOBILE_PREFIXES = ",134,135,136,137,138,139,147,148,150,151,152,157,158,159,165,172,178,182,183,184,187,188,195,197,198,1703,1705,1706,";
	private static final String UNICOM_PREFIXES = ",130,131,132,145,146,155,156,166,167,171,175,176,185,186,196,1704,1707,1708,1709,";

	/**
	 * The device id (IMEI, or MEID/ESN on CDMA). Where it cannot be read, ANDROID_ID, and failing
	 * that a fixed id of zeros, so the result is never null.
	 */
	public static String getEsn(Context ctx) {
		String esn = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			esn = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// No READ_PHONE_STATE, or a system that keeps the id from apps
			Log.w(TAG, "device id not readable: " + e.getMessage());
		}
		if (Utils.isEmpty(esn)) {
			// Also reached when getDeviceId returns null or an empty string, not only when it
			// throws.
			esn = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return Utils.isEmpty(esn) ? "000000000000000" : esn;
	}

	/**
	 * The operator of a mobile number: 1 China Telecom, 2 China Mobile, 3 China Unicom, 0 a mobile
	 * number of no known operator, -1 not a mobile number. The number is 11 digits, optionally
	 * after "86" or "+86".
	 */
	public static int getMobileSP(String number) {
		if (number == null) {
			return -1;
		}
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		// Stripping "86" only at length 13 keeps an 11-digit number intact; a number written with
		// "0086" is left as is and fails the check below.
		if (number.length() == 13 && number.startsWith("86")) {
			number = number.substring(2);
		}
		if (!number.matches("1\\d{10}")) {
			return -1;
		}
		// For "+8613812345678": "+" and "86" go, leaving "13812345678"; "1381" is in no list, then
		// "138" is in MOBILE_PREFIXES, giving 2.
		for (String prefix : new String[] { number.substring(0, 4), number.substring(0, 3) }) {
			// Commas on both sides keep a prefix from matching inside a longer entry, e.g. "170"
			// cannot match within ",1700,".
			if (TELECOM_PREFIXES.contains("," + prefix + ",")) {
				return 1;
			} else if (MOBILE_PREFIXES.contains("," + prefix + ",")) {
				return 2;
			} else if (UNICOM_PREFIXES.contains("," + prefix + ",")) {
				return 3;
			}
		}
		return 0;
	}
}

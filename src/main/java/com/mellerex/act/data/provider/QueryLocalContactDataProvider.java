/*
 * Reads phone-number rows from the Android contacts provider, optionally limited to one exact
 * number, and turns each row into a Contact paired with the PhoneNumber list for its contact ID.
 * doInBackground builds the selection and walks the cursor sorted by display name. For each number
 * it strips spaces, dashes and a leading +86 or 0086, then groups the numbers by contact ID in a
 * map local to the call. onPostExecute hands the whole Result to the listener set by either
 * queryLocalContacts overload.
 */
package com.mellerex.act.data.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.Contact;
import com.mellerex.act.bean.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryLocalContactDataProvider extends BaseDataProvider<String, Integer, Result<List<Contact>>>{

	private final String DATA_KEY_QUERY_LOCAL_CONTACTS = "queryLocalContacts";
	
	/**
	 * Each queryLocalContacts call overwrites this listener, and onPostExecute reads it when the
	 * query finishes.
	 */
	private IDataListener<Result<List<Contact>>> eventCallback;

	public QueryLocalContactDataProvider(Context context) {
		super(context);
	}

	/**
	 * These are the query columns. The numbers in the trailing comments are not relied on, because
	 * each column index is looked up by name below.
	 */
	private static final String[] CONTACTS_PROJECTION = new String[] {
        Phone._ID, // 0
        Phone.CONTACT_ID, // 1
        Phone.RAW_CONTACT_ID, // 2
        Phone.DISPLAY_NAME, // 3
        Data.MIMETYPE, // 4
        Phone.NUMBER, // 5
        Phone.TYPE // 6
    };
	
	@Override
	protected Result<List<Contact>> doInBackground(String... number) {
		
        String selection = Data.MIMETYPE + " = ?";
        String[] paraArr =  { Phone.CONTENT_ITEM_TYPE };
        // The no-argument overload calls execute() with nothing, which gives an empty array, so
        // only the MIME-type filter applies. With a number, the second placeholder matches
        // Phone.NUMBER exactly as stored, before any of the normalization done below.
        if(number!=null&&number.length>0){
        	selection +=" and "+ CommonDataKinds.Phone.NUMBER+" = ?";
        	paraArr = new String[]{Phone.CONTENT_ITEM_TYPE,number[0]};
        }
		
        Uri uri = Data.CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri,
				CONTACTS_PROJECTION,
				selection,
				paraArr,
				Phone.DISPLAY_NAME);
		
		List<Contact> contacts = new ArrayList<Contact>();
		// Groups PhoneNumber objects by contact ID, so all rows of one contact add to a single
		// list.
		Map<Integer, List<PhoneNumber>> idNumbersMapCache = new HashMap<Integer, List<PhoneNumber>>();
		
		// When moveToFirst returns false there are no rows, and the else branch still closes a
		// non-null cursor. The finally block closes the cursor even if reading a row throws.
		if (cursor != null && cursor.moveToFirst()) {
			try {
				int indexId = cursor.getColumnIndex(Phone._ID);
				int indexContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
				int indexRawContactId = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
				int indexPhoneNumber = cursor.getColumnIndex(Phone.NUMBER);
				int indexDisplayName= cursor.getColumnIndex(Phone.DISPLAY_NAME);
				int indexPhoneType = cursor.getColumnIndex(Phone.TYPE);

				String phoneNumber;
				PhoneNumber phoneNumberObj;
				
				do {

					// 取id
					int id = cursor.getInt(indexId);
					int contactId = cursor.getInt(indexContactId);
					int rawContactId = cursor.getInt(indexRawContactId);
					phoneNumber = cursor.getString(indexPhoneNumber);
					
					// A null or empty number is kept as it is and skips normalization.
					if(!Utils.isEmpty(phoneNumber)){
						
						// 去掉空格、横线和国家码
						phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
						// Only a prefix at the very start is removed, and only once. For example,
						// "+86 10-1234" becomes "+86101234" after the replacements above, and then
						// "101234".
						if(phoneNumber.startsWith("+86")){
							phoneNumber = phoneNumber.replaceFirst("\\+86", "");
						}else if(phoneNumber.startsWith("0086")){
							phoneNumber = phoneNumber.replaceFirst("0086", "");
						}
					}
					String displayName = cursor.getString(indexDisplayName);
					
					// Maps the stored type code to a localized label through the platform's label
					// resource for that type.
					String typeLabel = context.getString(Phone.getTypeLabelResource(cursor.getInt(indexPhoneType)));
					
					phoneNumberObj = new PhoneNumber(id, contactId, rawContactId, phoneNumber, cursor.getInt(indexPhoneType), typeLabel);
					
					phoneNumberObj.id = id;
					phoneNumberObj.contactId = contactId;
					phoneNumberObj.rawContactId = rawContactId;
					phoneNumberObj.phoneType = cursor.getInt(indexPhoneType);
					phoneNumberObj.phoneNumber = phoneNumber;
					
					// The null check also covers a key that is mapped to null. Otherwise a new
					// list is started for a contact ID seen for the first time.
					if(idNumbersMapCache.containsKey(contactId) && idNumbersMapCache.get(contactId) != null){
						idNumbersMapCache.get(contactId).add(phoneNumberObj);
					}else{
						List<PhoneNumber> list = new ArrayList<PhoneNumber>();
						list.add(phoneNumberObj);
						idNumbersMapCache.put(contactId, list);
					}
					
					// One Contact is appended per cursor row, not per contact. A contact with two
					// number rows therefore gives two entries, and both are handed the list kept
					// in the map for that ID.
					contacts.add(new Contact(contactId, rawContactId, displayName, idNumbersMapCache.get(contactId)));
					
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
				
		
		// The code here is only ever 1 or -3: -3 when no row was read and 1 otherwise. The
		// throwable slot is null.
		return new Result<List<Contact>>(DATA_KEY_QUERY_LOCAL_CONTACTS,
																	Utils.collectionIsNullOrEmpty(contacts) ? -3 : 1,
																	null,
																	contacts);
	}
	
	@Override
	protected void  onPostExecute(Result<List<Contact>> result) {
		
		if (eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				// The whole Result, not just the list, is passed as the data argument.
				eventCallback.onDataResponse(result.dataKey, result.result, result);
			}
		}

	}

	/**
	 * 查询通讯录
	 * @param eventCallback 事件回调
	 */
	public void queryLocalContacts(IDataListener<Result<List<Contact>>> eventCallback) {

		this.eventCallback = eventCallback;		

		execute();
	}
	
	
	/**
	 * 查询通讯录制定number
	 * @param eventCallback 事件回调
	 */
	public void queryLocalContacts(String number,IDataListener<Result<List<Contact>>> eventCallback) {

		this.eventCallback = eventCallback;		

		execute(number);
	}

}

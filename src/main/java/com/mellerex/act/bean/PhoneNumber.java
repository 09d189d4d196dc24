/*
 * Holds one contact phone number with its ids, numeric type and type text.
 */
package com.mellerex.act.bean;

import android.provider.ContactsContract;

import cn.mellerex.framework.android.dto.BaseDto;

public class PhoneNumber extends BaseDto{
    public int contactId;
    public int id;
    public String phoneNumber;
    public int phoneType;
    public String phoneTypeStr;
    public int rawContactId;

    /**
     * Maps phoneType through ContactsContract to the platform string resource for that type; for
     * example, Phone.TYPE_MOBILE yields the mobile label's resource id.
     */
    public int phoneTypeDescResId() {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType);
    }

    /**
     * The arguments run id, contactId, rawContactId, an order different from the fields'.
     */
    public PhoneNumber(int id, int contactId, int rawContactId, String phoneNumber, int phoneType, String phoneTypeStr) {
        this.contactId = contactId;
        this.rawContactId = rawContactId;
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
        this.phoneTypeStr = phoneTypeStr;
    }
}

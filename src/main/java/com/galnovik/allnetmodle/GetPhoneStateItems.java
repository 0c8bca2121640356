/*
 * Decoded response holding one data list of ContactsItem from the main package.
 */
package com.galnovik.allnetmodle;

import com.galnovik.main.ContactsItem;
import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetPhoneStateItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.galnovik.main.ContactsItem")
	public ArrayList<ContactsItem> data;
}

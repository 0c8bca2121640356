/*
 * Decoded response holding one data list of MainChannelItem from the main package.
 */
package com.galnovik.allnetmodle;

import com.galnovik.main.MainChannelItem;
import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetUnitItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.galnovik.main.MainChannelItem")
	public ArrayList<MainChannelItem> data;
}

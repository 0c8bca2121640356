/*
 * Decoded response whose single field is a data list of FigureAccountItem entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.contacts.FigureAccountItem;

import java.util.ArrayList;

public class GetFigureContactsItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.contacts.FigureAccountItem")
	public ArrayList<FigureAccountItem> data;
	
	/**
	 * Starts data as an empty list, so a fresh instance can be iterated without a null check.
	 */
	public GetFigureContactsItems() {
		data = new ArrayList<FigureAccountItem>();
	}
}

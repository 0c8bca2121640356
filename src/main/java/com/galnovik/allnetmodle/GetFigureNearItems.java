/*
 * Decoded response with a data list of FigureFavoritesItem and a single FigureVcardItem in udata
 * rather than a list.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.contacts.FigureVcardItem;
import com.selrelio.figure.favorites.FigureFavoritesItem;

import java.util.ArrayList;

public class GetFigureNearItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.favorites.FigureFavoritesItem")
	public ArrayList<FigureFavoritesItem> data;
	
	/**
	 * Unlike the list fields, objClassName here names the type of one nested object.
	 */
	@NetJsonFiled(objClassName = "com.selrelio.figure.contacts.FigureVcardItem")
	public FigureVcardItem udata;
	
	/**
	 * udata is built with FigureVcardItem's no-argument constructor, so that class must keep one.
	 */
	public GetFigureNearItems() {
		data = new ArrayList<FigureFavoritesItem>();
		udata = new FigureVcardItem();
	}
}

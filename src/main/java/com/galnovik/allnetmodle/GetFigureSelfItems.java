/*
 * Decoded response holding one data list of FigureFavoritesItem, the same element type that
 * GetFigureNearItems and GetFigureFavItems use for their data lists.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.favorites.FigureFavoritesItem;

import java.util.ArrayList;

public class GetFigureSelfItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.favorites.FigureFavoritesItem")
	public ArrayList<FigureFavoritesItem> data;
	
	/**
	 * data starts as an empty list.
	 */
	public GetFigureSelfItems() {
		data = new ArrayList<FigureFavoritesItem>();
	}
}

/*
 * Decoded response carrying two lists, data of FigureFavoritesItem and cdata of FigureFavChatItem,
 * each tied to its element class by the annotation's objClassName.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.favorites.FigureFavChatItem;
import com.selrelio.figure.favorites.FigureFavoritesItem;

import java.util.ArrayList;

public class GetFigureFavItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.favorites.FigureFavoritesItem")
	public ArrayList<FigureFavoritesItem> data;
	
	@NetJsonFiled(objClassName = "com.selrelio.figure.favorites.FigureFavChatItem")
	public ArrayList<FigureFavChatItem> cdata;
	
	/**
	 * Both lists start empty, so a new instance exposes neither as null unless a caller reassigns
	 * it.
	 */
	public GetFigureFavItems() {
		data = new ArrayList<FigureFavoritesItem>();
		cdata = new ArrayList<FigureFavChatItem>();
	}
}

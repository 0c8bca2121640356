/*
 * Decoded response pairing a data list of FigureDataListItem with a catdata list of
 * FigureCatListItem.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.catselect.FigureCatListItem;
import com.selrelio.figure.figurelist.FigureDataListItem;

import java.util.ArrayList;

public class GetFigureListItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.figurelist.FigureDataListItem")
	public ArrayList<FigureDataListItem> data;
	@NetJsonFiled(objClassName = "com.selrelio.figure.catselect.FigureCatListItem")
	public ArrayList<FigureCatListItem> catdata;
	
	/**
	 * Starting both lists empty lets callers read size() or loop over them on a fresh instance
	 * without a null check.
	 */
	public GetFigureListItems() {
		data = new ArrayList<FigureDataListItem>();
		catdata = new ArrayList<FigureCatListItem>();
	}
}

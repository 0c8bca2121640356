/*
 * Decoded response holding one data list of FigurePubItem entries, named by full class name in
 * objClassName.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.video.FigurePubItem;

import java.util.ArrayList;

public class GetFigurePubItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.video.FigurePubItem")
	public ArrayList<FigurePubItem> data;
	
	/**
	 * data starts empty rather than null.
	 */
	public GetFigurePubItems() {
		data = new ArrayList<FigurePubItem>();
	}
}

/*
 * Extends BaseJsonObject and adds only a list of FigureBBSCatItem entries, which starts empty. The
 * full class name in objClassName must match the list's generic type, or mapping targets the wrong
 * class.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.medstats.FigureBBSCatItem;

import java.util.ArrayList;

public class GetFigureBBSCatsItems extends BaseJsonObject {

    @NetJsonFiled(objClassName = "com.selrelio.figure.medstats.FigureBBSCatItem")
    public ArrayList<FigureBBSCatItem> data = new ArrayList<FigureBBSCatItem>();


}

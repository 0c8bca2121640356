/*
 * Extends BaseJsonObject and adds only a list of FigureBBSThreadsItem entries, which starts empty.
 * Because objClassName is a plain string, it has to be edited by hand if that element class is
 * renamed or moved.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.medstats.FigureBBSThreadsItem;

import java.util.ArrayList;

public class GetFigureBBSThreadsItems extends BaseJsonObject {


    @NetJsonFiled(objClassName = "com.selrelio.figure.medstats.FigureBBSThreadsItem")
    public ArrayList<FigureBBSThreadsItem> data = new ArrayList<FigureBBSThreadsItem>();



}

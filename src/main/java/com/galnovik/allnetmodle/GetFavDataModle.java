/*
 * Status, info and a list of GetFavDataSonModle items. The list is created empty, and the element
 * class named in the annotation string must track the list's generic type.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetFavDataModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;
    @NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetFavDataSonModle")
    public ArrayList<GetFavDataSonModle> data = new ArrayList<GetFavDataSonModle>();

}

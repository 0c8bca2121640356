/*
 * One favorite item: the id, pic and title are strings that start empty, and type, comcount and
 * viewcount are ints. Note that id is a string here, unlike the int id in
 * GetApplicationDataSonModle.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetFavDataSonModle {

    @NetJsonFiled
    public String id = "";
    @NetJsonFiled
    public String pic = "";
    @NetJsonFiled
    public String title = "";
    @NetJsonFiled
    public int type;
    @NetJsonFiled
    public int comcount;
    @NetJsonFiled
    public int viewcount;

}

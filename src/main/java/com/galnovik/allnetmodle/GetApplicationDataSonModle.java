/*
 * One entry of the application list: an int id, plus pic, title and adpackage strings that start
 * empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetApplicationDataSonModle {
    @NetJsonFiled
    public int id;
    @NetJsonFiled
    public String pic = "";
    @NetJsonFiled
    public String title = "";
    @NetJsonFiled
    public String adpackage = "";

}

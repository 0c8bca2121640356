/*
 * Maps one figure post reply: author and picture fields, content, fav_time and revpic, each tagged
 * for JSON mapping. Picture width, height and count are kept as strings, so callers must parse
 * them before doing arithmetic. Only fav_time and revpic start null; every other string starts
 * empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddFigurePostModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String figure_id = "";
    @NetJsonFiled
    public String auther = "";
    @NetJsonFiled
    public String auther_acc = "";
    @NetJsonFiled
    public String auther_avatar = "";
    @NetJsonFiled
    public String pic_url = "";
    @NetJsonFiled
    public String pic_width = "";
    @NetJsonFiled
    public String pic_height = "";
    @NetJsonFiled
    public String pic_num = "";
    @NetJsonFiled
    public String content = "";
    @NetJsonFiled
    public String fav_time;
    @NetJsonFiled
    public String revpic;

}

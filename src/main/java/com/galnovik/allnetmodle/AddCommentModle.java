/*
 * Holds the reply to adding a comment: status, an int nowcom, and ids, nicknames and text for the
 * new entry. Only info starts empty; every other string starts null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddCommentModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public int nowcom;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String dataid;
    @NetJsonFiled
    public String recid;
    @NetJsonFiled
    public String newnick;
    @NetJsonFiled
    public String reatnick;
    @NetJsonFiled
    public String newid;
    @NetJsonFiled
    public String newtext;


}

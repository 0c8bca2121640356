/*
 * Holds the fields of an about-us style reply: a status code and five text fields, each tagged
 * with NetJsonFiled so the toolkit's JSON mapping fills it. Every string starts empty rather than
 * null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AboutusModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String help = "";
    @NetJsonFiled
    public String declare = "";
    @NetJsonFiled
    public String des = "";
    @NetJsonFiled
    public String privateinfo = "";

	

}

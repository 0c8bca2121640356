/*
 * Register reply with status, info and a user profile. It has the same fields as DoLoginModle
 * except enddate, unitid and custompic; info starts null and the profile strings start empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DoRegisterModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;
    @NetJsonFiled
    public String userid = "";
    @NetJsonFiled
    public String username = "";
    @NetJsonFiled
    public String nickname = "";
    @NetJsonFiled
    public String photo = "";
    @NetJsonFiled
    public String mobile = "";
    @NetJsonFiled
    public String serialnum = "";
    @NetJsonFiled
    public String email = "";
    @NetJsonFiled
    public String area = "";
    @NetJsonFiled
    public String job = "";
    @NetJsonFiled
    public String hospital = "";
    @NetJsonFiled
    public String unit = "";
    @NetJsonFiled
    public String interest = "";

}

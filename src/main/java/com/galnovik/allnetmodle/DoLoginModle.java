/*
 * Login reply holding status, info and the user's profile: ids, names, photo, contact details,
 * serialnum, enddate, work fields, interest and custompic. Every profile string starts empty, and
 * only info starts null. Its fields are those of DoRegisterModle plus enddate, unitid and
 * custompic.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DoLoginModle {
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
    public String enddate = "";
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
    public String unitid = "";
    @NetJsonFiled
    public String interest = "";
    @NetJsonFiled
    public String custompic = "";

}

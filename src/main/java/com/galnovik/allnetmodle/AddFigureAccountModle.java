/*
 * Reply with status, info, and the wxacc, wxpass and wxverified fields; wxverified starts at 0 and
 * the strings start empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddFigureAccountModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String wxacc = "";
    @NetJsonFiled
    public String wxpass = "";
    @NetJsonFiled
    public int wxverified = 0;

}

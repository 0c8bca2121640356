/*
 * Has the same fields as AddFigureAccountModle: status, info, wxacc, wxpass and wxverified. The
 * only difference is that info here starts null instead of empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DoFigureWxLoginModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;
    @NetJsonFiled
    public String wxacc = "";
    @NetJsonFiled
    public String wxpass = "";
    @NetJsonFiled
    public int wxverified = 0;

}

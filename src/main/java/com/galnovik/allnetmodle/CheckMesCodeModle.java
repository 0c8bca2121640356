/*
 * Status and info plus two int fields, vermode and verpinfo, both starting at 0 until mapped.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class CheckMesCodeModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public int vermode = 0;
    @NetJsonFiled
    public int verpinfo = 0;

}

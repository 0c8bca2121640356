/*
 * Status and info pair for the praise call; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddPraiseModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

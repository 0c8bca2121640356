/*
 * Status and info pair for the password update; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DoUpdatePasswordModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

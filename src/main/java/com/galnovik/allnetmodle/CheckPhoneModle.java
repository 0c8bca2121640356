/*
 * Status and info pair for the phone check; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class CheckPhoneModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

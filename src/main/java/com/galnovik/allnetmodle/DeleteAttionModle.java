/*
 * Status, an int nowcom and info; info stays null until the mapper sets it.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DeleteAttionModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public int nowcom;
    @NetJsonFiled
    public String info;

}

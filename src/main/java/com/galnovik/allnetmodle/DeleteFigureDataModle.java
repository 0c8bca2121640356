/*
 * Status and info pair for deleting figure data; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DeleteFigureDataModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

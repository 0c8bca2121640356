/*
 * Status and info pair for removing a favorite; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DeleteFavoriteModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

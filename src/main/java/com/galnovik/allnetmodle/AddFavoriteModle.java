/*
 * Status and info pair for adding a favorite; info starts null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddFavoriteModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;

}

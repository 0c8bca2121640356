/*
 * Status and info pair for deleting a notice; info starts null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DeleteNoticeModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;

}

/*
 * Status and info pair for deleting a question; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class DeleteQuestionModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

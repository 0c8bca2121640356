/*
 * Status and info pair returned after feedback; info starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddFeedbackModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";

}

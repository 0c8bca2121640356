/*
 * Same status and info as AddQuestionComment, but id is a string that starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddQuestionCommentModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String id = "";

}

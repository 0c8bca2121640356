/*
 * Status, info and an int id. AddQuestionCommentModle holds the same id as a string.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddQuestionComment {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public int id;

}

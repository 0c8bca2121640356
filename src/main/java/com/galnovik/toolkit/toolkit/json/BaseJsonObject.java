/*
 * Holds four common response fields, each marked with NetJsonFiled using its default values.
 */
package com.galnovik.toolkit.toolkit.json;

public class BaseJsonObject {

    @NetJsonFiled
    public String info;

    @NetJsonFiled
    public int status;

    @NetJsonFiled
    public String enddate ;

    @NetJsonFiled
    public String url ;



}

/*
 * Reply that wraps a list of GetApplicationDataSonModle entries, along with status and info. The
 * list is created empty, so it is never null before mapping.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetApplicationDataModle {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    /**
     * objClassName gives the element type as a string, not a class literal, so renaming or moving
     * GetApplicationDataSonModle needs this text changed to match.
     */
    @NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetApplicationDataSonModle")
    public ArrayList<GetApplicationDataSonModle> data = new ArrayList<GetApplicationDataSonModle>();

	

}

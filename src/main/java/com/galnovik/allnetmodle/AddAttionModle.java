/*
 * Reply holder with a status code and info text; unlike most sibling models here, it extends
 * BaseJsonObject.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class AddAttionModle extends BaseJsonObject {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info;

}

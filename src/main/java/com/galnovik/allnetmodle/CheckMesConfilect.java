/*
 * Status, info, model and device fields; each string starts empty before JSON mapping.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class CheckMesConfilect {
    @NetJsonFiled
    public int status;
    @NetJsonFiled
    public String info = "";
    @NetJsonFiled
    public String model = "";
    @NetJsonFiled
    public String device = "";

}

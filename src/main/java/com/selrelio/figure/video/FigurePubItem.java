/*
 * Holds one publish-history record; every field is a public String defaulting to "" and tagged
 * with NetJsonFiled.
 */
package com.selrelio.figure.video;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

/**
 *   发布历史
 *
 */
public class FigurePubItem {
	@NetJsonFiled
    public String id = "";	
	@NetJsonFiled
    public String nick = "";
	@NetJsonFiled
    public String pic = "";
	@NetJsonFiled
    public String video_num = "";
	@NetJsonFiled
    public String signtext = "";
}

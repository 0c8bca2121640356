/*
 * Decoded response with a single pic string, left null until set.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetSplashItem extends BaseJsonObject {
	// json decode
	@NetJsonFiled()
	public String pic;
}

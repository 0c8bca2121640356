/*
 * Holds one server match for an address-book number; FriendsResultActivity copies its nick,
 * account, avatar and home, and every field defaults to an empty string.
 */
package com.selrelio.figure.contacts;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureAccountItem {
	
	@NetJsonFiled
    public String contact_nick="";
	@NetJsonFiled
    public String contact_avatar="";
	@NetJsonFiled
    public String contact_acc="";
	@NetJsonFiled
    public String contact_info="";
	@NetJsonFiled
    public String contact_home="";
	@NetJsonFiled
	public String contact_piot = "";
	
}

/*
 * Holds one favorited chat message as fields marked for the toolkit's JSON mapping. Every field
 * except fav_msg_jnick starts as an empty string or zero, so unset fields are not null.
 */
package com.selrelio.figure.favorites;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureFavChatItem {

    @NetJsonFiled
    public String id = "";

    @NetJsonFiled
    public String fav_msg_from = "";

    @NetJsonFiled
    public String fav_msg_text = "";

    @NetJsonFiled
    public String fav_msg_read = "";

    @NetJsonFiled
    public String fav_msg_time = "";

    @NetJsonFiled
    public String fav_msg_pid = "";

    @NetJsonFiled
    public String fav_msg_fileurl = "";

    @NetJsonFiled
    public int fav_msg_category = 0;
    @NetJsonFiled
    public String fav_msg_jid = "";
    @NetJsonFiled
    public String fav_msg_jnick;


}

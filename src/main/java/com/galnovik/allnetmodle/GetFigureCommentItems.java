/*
 * Decoded response holding id, com_count, fav_count, figure_nick and figure_avatar, plus a cdata
 * list of FigureCommentItem entries, each field filled through its NetJsonFiled annotation.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.figuredetails.FigureCommentItem;

import java.util.ArrayList;

public class GetFigureCommentItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled()
	public String id;
	@NetJsonFiled()
	public int com_count;
	@NetJsonFiled()
	public int fav_count;
	@NetJsonFiled()
	public String figure_nick;
	@NetJsonFiled()
	public String figure_avatar;
	/**
	 * No constructor sets cdata, so it stays null until assigned, unlike the models here that
	 * start with empty lists.
	 */
	@NetJsonFiled(objClassName = "com.selrelio.figure.figuredetails.FigureCommentItem")
	public ArrayList<FigureCommentItem> cdata;
}

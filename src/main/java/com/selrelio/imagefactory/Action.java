/*
 * Empty hooks for touch down, move and up, and for drawing onto a canvas; each method does nothing
 * here.
 */
package com.selrelio.imagefactory;

import android.graphics.Canvas;

public class Action {
	
	public Action() {}
	public void down(float mx,float my){}
	public void move(float mx,float my,Canvas mCanvas){
		
	}
	public void up(float mx,float my){}
	public void draw(Canvas mCanvas){}

}

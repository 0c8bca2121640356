/*
 * Plain holder for one stamp's top-left position in canvas coordinates.
 */
package com.selrelio.imagefactory;

/**
 * 图章的左上角坐标
 */
public class PicCoordinate {

	float x;
	float y;

	public PicCoordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

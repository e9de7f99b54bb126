/*
 * Holds a horizontal and a vertical scale factor, both 1 by default.
 */
package com.leo.jg270.Controler.common;

public class ScaleSizeF {
	public float sx = 1.0f;
	public float sy = 1.0f;
	
	public ScaleSizeF(float x , float y){
		sx = x;
		sy = y;
	}
}

/*
 * Models one on-screen control button: bitmap resource ids for the pressed and released images,
 * the command strings to send, and display and behaviour flags. The position and size are
 * fractions of a view's width and height. setRect turns them into a pixel rectangle for a given
 * view size. setOrgRect stores a copy of that rectangle as a reference: the reset methods restore
 * all or part of the current rect from it, and isNotMotion compares against it. setOrgRect must
 * therefore run before any reset call or isNotMotion, since those methods read orgRect.
 */
package com.leo.jg270.Controler.common;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class ImageButton {
	public int downBmpId;
	public int  upBmpId;
	public PointF leftTopPos;
	static ScaleSizeF defualtSize = new ScaleSizeF(0.09530792F, 0.16009852F);
	public ScaleSizeF size = null;
	public boolean isNotNeedSend = false;
	public boolean isOnlyShow = false;
	public boolean isSlide = false;
	public String cmd;
	public String cancelCmd;
	public Bitmap downBmp;
	public Bitmap upBmp;
	public boolean isShow = false;
	public boolean isLock=false;
	public int style = 0;
	public boolean isPress = false;
	
	
	public ImageButton(int downBmpId,  int upBmpId,String cmd, String cancelCmd,
			PointF leftTopPos, ScaleSizeF size, boolean isNotNeedSend, boolean isShow, int style) {
		super();
		this.downBmpId = downBmpId;
		this.upBmpId = upBmpId;
		this.cmd = cmd;
		this.cancelCmd = cancelCmd;
		this.leftTopPos = leftTopPos;
		this.size = size;
		this.isNotNeedSend = isNotNeedSend;
		this.isShow = isShow;
		this.style = style;
	}
	
	public ImageButton(int downBmpId,  int upBmpId,String cmd, String cancelCmd,
			PointF leftTopPos, boolean isNotNeedSend, int style) {
		this(downBmpId, upBmpId, cmd, cancelCmd, leftTopPos, null, isNotNeedSend, false,style);
	}
	public ImageButton(int downBmpId,  int upBmpId,String cmd, String cancelCmd,
			PointF leftTopPos, boolean isNotNeedSend) {
		this(downBmpId, upBmpId, cmd, cancelCmd, leftTopPos, null, isNotNeedSend, false,0);
	}
	

	/**
	 * Single-image form: upBmpId becomes -1, isNotNeedSend is false and size stays null, so
	 * setRect later derives the size from downBmp.
	 */
	public ImageButton(int downBmpId,  String cmd, String cancelCmd,
			 PointF leftTopPos) {
		this(downBmpId, -1, cmd, cancelCmd, leftTopPos, false);
	}
	
	
	public ImageButton(int downBmpId, String cmd, PointF leftTopPos,boolean isNotNeedSend) {
		this(downBmpId,-1, cmd,null, leftTopPos,isNotNeedSend);
	}
	
	public ImageButton(int downBmpId, String cmd, PointF leftTopPos,
			boolean isNotNeedSend,boolean isShow) {
		this(downBmpId,-1, cmd,null, leftTopPos,isNotNeedSend);
		this.isShow = isShow;
	}

	public ImageButton(int downBmpId, String cmd, PointF leftTopPos,
			boolean isNotNeedSend,boolean isShow, boolean isOnlyShow) {
		this(downBmpId,-1, cmd,null, leftTopPos,isNotNeedSend);
		this.isShow = isShow;
		this.isOnlyShow = isOnlyShow;
	}

	public ImageButton(int downBmpId,  int upBmpId,String cmd, String cancelCmd,
			 PointF leftTopPos, ScaleSizeF size, boolean isNotNeedSend, boolean isShow, boolean isOnlyShow) {
		this(downBmpId, upBmpId,  cmd, cancelCmd, leftTopPos, size,isNotNeedSend,isShow, 0);
		this.isOnlyShow = isOnlyShow;
	}


	public ImageButton(int downBmpId, String cmd, String cancelCmd,
			PointF leftTopPos, boolean isShow) {
		this(downBmpId, cmd, cancelCmd, leftTopPos);
		this.isShow = isShow;
	}

	public RectF rect, orgRect;
	public RectF getRect() {
		return rect;
	}

	/**
	 * Reads this.size, not the argument; when that field is null it is derived once from downBmp's
	 * pixel size relative to w and h, then kept. Example: leftTopPos (0.1, 0.2), size (0.1, 0.16),
	 * w 1000, h 500 gives rect (100, 100, 200, 180).
	 */
	public RectF setRect(int w, int h, ScaleSizeF size) {

		if (this.size == null) {
			if (downBmp == null) {
				// With neither a size nor a bitmap, nothing can be computed, so rect is left
				// unchanged.
				return null;
			}
			this.size = new ScaleSizeF(downBmp.getWidth()/(float)w, downBmp.getHeight()/(float)h);
		}
		rect = new RectF(w * leftTopPos.x, h * leftTopPos.y, w * leftTopPos.x
				+ w * this.size.sx, h * leftTopPos.y + h * this.size.sy);
		return rect;
	}

	/**
	 * Restores only the horizontal edges from orgRect and keeps the current top and bottom;
	 * resetRectV does the reverse.
	 */
	public void resetRectH(){
		rect = new RectF(orgRect.left, rect.top, orgRect.right, rect.bottom);
	}
	public void resetRectV(){
		rect = new RectF(rect.left, orgRect.top, rect.right, orgRect.bottom);
	}
	public void resetRect(){
		rect = new RectF(orgRect);
	}	

	public void setOrgRect(RectF rect) {
		orgRect = new RectF(rect);
	}
	
	/**
	 * Edges count as equal within 0.005, so 10.003 and 10.007 match because they differ by 0.004.
	 */
	public static boolean floatEqual(float a, float b) {
		return Math.abs(a -b) <= 0.005;
	}
	
	/**
	 * True only when all four edges of rect lie within the floatEqual tolerance of orgRect.
	 */
	public boolean isNotMotion()
	{
		return (floatEqual(rect.left, orgRect.left) && floatEqual(rect.top, orgRect.top) && floatEqual(rect.right, orgRect.right) && floatEqual(rect.bottom, orgRect.bottom));
	}

}

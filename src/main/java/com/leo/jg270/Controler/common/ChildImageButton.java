/*
 * An ImageButton that can also hold a link to another ImageButton as its parent. Every constructor
 * passes its arguments unchanged to the ImageButton constructor with the same parameter list.
 */
package com.leo.jg270.Controler.common;

import android.graphics.PointF;

public class ChildImageButton extends ImageButton {
	/**
	 * Stays null until setParent is called or, since the field is public, until it is assigned
	 * directly.
	 */
	public ImageButton parent = null;
	
	public ChildImageButton(int downBmpId, int upBmpId, String cmd,
			String cancelCmd, PointF leftTopPos, ScaleSizeF size,
			boolean isNotNeedSend, boolean isShow, boolean isOnlyShow) { 
		super(downBmpId, upBmpId, cmd, cancelCmd, leftTopPos, size, isNotNeedSend,
				isShow, isOnlyShow);
	}

	/**
	 * Differs from the constructor above only in taking an int style in place of the isOnlyShow
	 * flag.
	 */
	public ChildImageButton(int downBmpId, int upBmpId, String cmd,
			String cancelCmd, PointF leftTopPos, ScaleSizeF size,
			boolean isNotNeedSend, boolean isShow, int style) { 
		super(downBmpId, upBmpId, cmd, cancelCmd, leftTopPos, size, isNotNeedSend,
				isShow, style);
	}

	public ChildImageButton(int downBmpId, int upBmpId, String cmd,
			String cancelCmd, PointF leftTopPos, boolean isNotNeedSend) { 
		super(downBmpId, upBmpId, cmd, cancelCmd, leftTopPos, isNotNeedSend);
	}

	public ChildImageButton(int downBmpId, String cmd, PointF leftTopPos,
			boolean isNotNeedSend, boolean isShow, boolean isOnlyShow) { 
		super(downBmpId, cmd, leftTopPos, isNotNeedSend, isShow, isOnlyShow);
	}

	public ChildImageButton(int downBmpId, String cmd, PointF leftTopPos,
			boolean isNotNeedSend) { 
		super(downBmpId, cmd, leftTopPos, isNotNeedSend);
	}

	public ChildImageButton(int downBmpId, String cmd, PointF leftTopPos,
			boolean isNotNeedSend, boolean isShow) { 
		super(downBmpId, cmd, leftTopPos, isNotNeedSend, isShow);
	}

	public ChildImageButton(int downBmpId, String cmd, String cancelCmd,
			PointF leftTopPos) { 
		super(downBmpId, cmd, cancelCmd, leftTopPos);
	}

	public ChildImageButton(int downBmpId, String cmd, String cancelCmd,
			PointF leftTopPos, boolean isShow) { 
		super(downBmpId, cmd, cancelCmd, leftTopPos, isShow);
	}

	/**
	 * Replaces any earlier parent; passing null clears the link.
	 */
	public void setParent(ImageButton parent) {
		this.parent = parent;
	}
}

/*
 * Records one touch at a position, down or up, with its start time and the time the next action
 * began. getDuration is the span between those two times. toSaveString writes five comma-separated
 * fields: x, y, down flag, start time and next start time.
 */
package com.leo.jg270.Controler.jgremoter;

import android.graphics.PointF;

import com.leo.jg270.Controler.common.DateHelper;

import java.util.Calendar;

public class Action {
	public PointF pos;
	public boolean isDownEvent;
	public Calendar otherStartTime;
	public Calendar startTime;
	
	public Action(PointF pos, boolean isDown){
		this.pos = pos;
		this.isDownEvent = isDown;
		startTime = Calendar.getInstance();
		// Until pushAction stamps otherStartTime, it is set almost equal to startTime, so the
		// duration stays near zero.
		otherStartTime = Calendar.getInstance();
	}
	
	public long getDuration(){
		return DateHelper.getDurationMillis(startTime , otherStartTime);
	}
	
	public String toSaveString(){
		StringBuilder build = new StringBuilder();
		build.append(pos.x);
		build.append(",");
		build.append(pos.y);
		build.append(",");
		build.append(isDownEvent);
		build.append(",");
		build.append(DateHelper.toDateTimeString2(startTime));
		build.append(",");
		build.append(DateHelper.toDateTimeString2(otherStartTime));
		
		return build.toString();
	}
}

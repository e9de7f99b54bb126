/*
 * A named recording of actions with a start and an end time. generalStringData and parseStringData
 * make up the text form that RecordActionService saves and loads.
 */
package com.leo.jg270.Controler.jgremoter;

import android.graphics.PointF;

import com.leo.jg270.Controler.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//动作记录
public class ActionRecord{

		private List<Action> actions = new ArrayList<Action>();
		private String keyName = "";
		private Calendar startTime = null;
		private Calendar entTime = null;
		
		public ActionRecord(String keyName ,Calendar startTime ,Calendar entTime , List<Action> actions){
			this.keyName = keyName;
			this.startTime = startTime;
			this.entTime = entTime ;
			// The list passed in is stored as given and is not copied.
			this.actions = actions;
		}
		
		public ActionRecord(Calendar startTime){
			this.startTime = startTime;
		}
		
		public ActionRecord(){
			
		}
		
		public Calendar getStartTime() {
			return startTime;
		}
		public void setStartTime(Calendar startTime) {
			this.startTime = startTime;
		}
		public Calendar getEntTime() {
			return entTime;
		}
		public void setEntTime(Calendar entTime) {
			this.entTime = entTime;
		}
		public List<Action> getActions() {
			return actions;
		}
		public String getKeyName(){
			return this.keyName;
		}
		
		public void setKeyName(String keyName){
			this.keyName = keyName;
		}
		
		public String toDes(){
			// Gives the key name, the start as a month-day-hour string, and the whole length in
			// seconds, such as "name(s:... d:12s)".
			return String.format("%s(s:%s d:%ds)",keyName,DateHelper.toMonthAndDateHourString(startTime) ,DateHelper.getDurationSeconds(startTime , entTime));
		}
		
		public String generalStringData(){
			StringBuffer sbuf = new StringBuffer();
			
			// The layout is key, start, end, then five fields for each action, each followed by a
			// comma, so two actions give 3 + 10 = 13 fields. A key name holding a comma would
			// shift every field.
			sbuf.append(keyName + ",");
			sbuf.append(DateHelper.toDateTimeString2(startTime) + ",");
			sbuf.append(DateHelper.toDateTimeString2(entTime) + ",");
			for (Action a :actions){
				sbuf.append(a.toSaveString() + ",");
			}
			
			return sbuf.toString();
		}
		
		public ActionRecord parseStringData( String data){
			// String.split drops trailing empty strings, so the final comma adds no empty field.
			String[] props = data.split(",");
			
			keyName = props[0].toString();
			startTime = DateHelper.toCalendar2(props[1].toString());
			entTime = DateHelper.toCalendar2(props[2].toString());
			
			// Fields are read five at a time from index 3; a leftover count that is not a multiple
			// of five indexes past the array and throws.
			for(int i = 3 ; i < props.length ; i+=5){
				Action act = new Action(new PointF(Float.valueOf(props[i]) ,Float.valueOf(props[i+1])) ,Boolean.valueOf(props[i+2]));
				act.startTime = DateHelper.toCalendar2(props[i+3].toString());
				act.otherStartTime = DateHelper.toCalendar2(props[i+4].toString());
				// Actions are appended to the existing list, so parse into a fresh instance.
				actions.add(act);
			}
			
			return this;
		}
	}

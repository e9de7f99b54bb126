/*
 * Keeps a static list of recorded action records in memory and persists it in the "operatorRecord"
 * shared preferences, one record per key "0", "1", "2", and so on, in list order. The static
 * context must be set before the first getInstance call, because the constructor reads it through
 * getContext and loads the stored records at once. Recording goes createRecord, then any number of
 * pushAction calls, then closeRecord, which appends the current record to the list. The
 * selectRecord methods make a stored record current, and saveAll writes the whole list back.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.leo.jg270.Controler.jgremoter.Action;
import com.leo.jg270.Controler.jgremoter.ActionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordActionService {
	public static Context context;
	private static List<ActionRecord>  actionRecordT = new ArrayList<ActionRecord>();
	public static ActionRecord curActionRecord = null;
	private static RecordActionService instance = null;
	
	public static RecordActionService getInstance(){
		if ( instance == null){
			instance = new RecordActionService(context);
		}
		
		return instance;
	}
	
	private RecordActionService(Context context)
	{ 
		RecordActionService.context = context;
		loadAll();
	} 
	
	/**
	 * @return the actionRecordT
	 */
	public static List<ActionRecord> getActionRecordT() {
		return actionRecordT;
	}


	/**
	 * @param actionRecordT the actionRecordT to set
	 */
	public static void setActionRecordT(List<ActionRecord> actionRecordT) {
		RecordActionService.actionRecordT = actionRecordT;
	}

public void cleanAllRecord(){
	// Only the stored copy is cleared; the in-memory list is kept, so a later saveAll writes it
	// back.
	SharedPreferences share = getContext().getSharedPreferences("operatorRecord",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = share.edit();//取得编辑器
	editor.clear();
	editor.commit();//提交刷新数据
	
	Toast.makeText(getContext() , "clean all record ok!" , Toast.LENGTH_LONG).show();
}
	
private void loadAll(){
		SharedPreferences prefs;
		
		try {
			prefs = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
			
			String dataStr = "";
			int i = 0 ;
			// the "EOF" marker cannot be parsed, so the loop ends through the exception below
			do{
				// A key that is missing returns the default, so reading stops after the last saved
				// index. Because the catch swallows any failure, a malformed entry ends loading
				// there and keeps the records read before it.
				dataStr = prefs.getString(i+"", "EOF");
				
				actionRecordT.add(new ActionRecord().parseStringData(dataStr));
				
				if ( dataStr.equals("EOF") ){
					break;
				}
				i ++;
			}while(true);
		} catch (Throwable e) {
		}
	}

	public void saveAll(){
		SharedPreferences share = getContext().getSharedPreferences("operatorRecord",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();//取得编辑器
		int i = 0;
		// Clearing first drops keys left over from a longer earlier list: with 5 stored and 3 now,
		// keys "3" and "4" would otherwise survive and load again.
		editor.clear();
		for(ActionRecord r :actionRecordT){
			editor.putString( i+"", r.generalStringData());
			i++;
		}
		
		editor.commit();//提交刷新数据
		
		Toast.makeText(getContext(), "save record ok!" , Toast.LENGTH_LONG).show();
	}
	
	
	private Context getContext() {        
		return context;    
	}
	 
	
	public void createRecord() {
		curActionRecord = new ActionRecord(Calendar.getInstance());
	}

	public void closeRecord(String keyName) {
		curActionRecord.setEntTime(Calendar.getInstance());
		curActionRecord.setKeyName(keyName);
		actionRecordT.add(curActionRecord);
	}

	// 记录动作
	public void pushAction(Action act) {
		// Requires createRecord first, since curActionRecord is null until then. Stamping the
		// previous action's otherStartTime with now closes its duration at the moment the next
		// action begins.
		if (curActionRecord.getActions().size() > 0) {
			// 上一个动作的停住的时间也是下一个动作的开始的时间。
			curActionRecord.getActions().get(curActionRecord.getActions().size() - 1).otherStartTime = Calendar.getInstance();
		}

		// A null act only stamps the previous action, which ends the last action without adding
		// another.
		if (act != null) {
			this.curActionRecord.getActions().add(act);
		}
	}
	
	public ActionRecord selectRecord(String keyName){
		for(ActionRecord r:actionRecordT){
			// The first record with an equal key name wins; when none matches, null is returned
			// and the current record is left unchanged.
			if (r.getKeyName().equals(keyName)){
				curActionRecord = r;
				return r;
			}
		}
		
		return null;
	}
	
	public ActionRecord selectRecord(int index){
		// The assert runs only when assertions are enabled; otherwise an out-of-range index throws
		// from get.
		assert(actionRecordT.size()>index) : "not exist record (index =)" + index;
		
		curActionRecord = actionRecordT.get(index);
		return  curActionRecord;
	}
}

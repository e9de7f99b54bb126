/*
 * Tests how RecordActionService stores recorded touch sequences in the "operatorRecord" shared
 * preferences. Records are built through createRecord, pushAction and closeRecord, written with
 * saveAll, and read back when a new singleton is created. The @Before step empties the preferences
 * first, so each test starts with nothing stored. Tests check that a round trip keeps names, times
 * and actions, that selection returns the reloaded objects, and that a corrupt entry ends loading.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import com.leo.jg270.Controler.jgremoter.Action;
import com.leo.jg270.Controler.jgremoter.ActionRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActionServiceTest {

	/**
	 * The static instance is dropped by reflection and the list is emptied before getInstance, so
	 * any records seen afterwards were loaded from preferences rather than left in memory. The
	 * context is set before getInstance so the new instance has the application context when it is
	 * created.
	 */
	private static RecordActionService restart() {
		ReflectionHelpers.setStaticField(RecordActionService.class, "instance", null);
		RecordActionService.setActionRecordT(new ArrayList<ActionRecord>());
		RecordActionService.context = RuntimeEnvironment.getApplication();
		return RecordActionService.getInstance();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
	}

	@Before
	public void fresh() {
		prefs().edit().clear().commit();
		restart();
	}

	/**
	 * Builds one record of a press followed by a release. The 5 ms sleep between the two actions
	 * makes the first action's duration at least 5. The method returns curActionRecord, which is
	 * the record closeRecord has just finished.
	 */
	private static ActionRecord record(String name, float x) throws Exception {
		RecordActionService svc = RecordActionService.getInstance();
		svc.createRecord();
		Action down = new Action(new PointF(x, 20.5f), true);
		svc.pushAction(down);
		Thread.sleep(5);
		svc.pushAction(new Action(new PointF(x + 1, 40), false));
		svc.pushAction(null);
		svc.closeRecord(name);
		return RecordActionService.curActionRecord;
	}

	@Test
	public void recordsSurviveARestart() throws Exception {
		// Both records exist before saveAll, so one save writes the whole list; the loop below
		// checks that loading keeps their order, index by index.
		List<ActionRecord> made = List.of(record("turn", 10), record("back", 50));
		RecordActionService.getInstance().saveAll();

		RecordActionService svc = restart();
		List<ActionRecord> loaded = RecordActionService.getActionRecordT();
		assertEquals(2, loaded.size());
		for (int i = 0; i < 2; i++) {
			ActionRecord a = made.get(i), b = loaded.get(i);
			assertEquals(a.generalStringData(), b.generalStringData());
			assertEquals(a.getEntTime().getTimeInMillis(), b.getEntTime().getTimeInMillis());
			assertEquals(a.getActions().get(1).startTime, b.getActions().get(1).startTime);
		}
		// The 5 ms sleep in record() is the only source of this lower bound.
		assertTrue(loaded.get(0).getActions().get(0).getDuration() >= 5);
		assertSame(loaded.get(1), svc.selectRecord("back"));
		assertSame(loaded.get(0), svc.selectRecord(0));
		assertSame(loaded.get(0), RecordActionService.curActionRecord);
		// toDes has the form name(s:start d:Ns), where start is the record's start time as
		// formatted by DateHelper.
		assertTrue(loaded.get(0).toDes().matches("turn\\(s:"
				+ DateHelper.toMonthAndDateHourString(made.get(0).getStartTime()) + " d:\\d+s\\)"));

		// cleanAllRecord wipes only the stored preferences; the in-memory list still holds both
		// records.
		svc.cleanAllRecord();
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(2, RecordActionService.getActionRecordT().size());
	}

	@Test
	public void loadingStopsAtABadRecordAndSavingGoesOn() throws Exception {
		// Three records are saved; the entry of the second one, under key "1", is then replaced by
		// text whose time fields cannot be parsed.
		record("good", 1);
		record("lost", 2);
		record("after", 3);
		RecordActionService.getInstance().saveAll();
		prefs().edit().putString("1", "lost,yesterday,today,").commit();

		restart();
		// Loading stops at the first bad entry, so "after", stored past it, is dropped as well
		// rather than skipped over.
		assertEquals(1, RecordActionService.getActionRecordT().size());
		assertEquals("good", RecordActionService.getActionRecordT().get(0).getKeyName());
		record("new", 4);
		RecordActionService.getInstance().saveAll();
		restart();
		// After the next save and reload, "new" sits at index 1, directly after "good", so the bad
		// entry no longer blocks loading.
		assertEquals("new", RecordActionService.getActionRecordT().get(1).getKeyName());
		// A string whose fields run out early throws ArrayIndexOutOfBoundsException out of
		// parseStringData to the caller.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new ActionRecord()
				.parseStringData("n,2020-01-01 00:00:00.000,2020-01-01 00:00:01.000,1,2"));
	}
}

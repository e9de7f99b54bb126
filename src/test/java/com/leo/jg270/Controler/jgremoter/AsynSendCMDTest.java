/*
 * Checks the keep-alive thread AsynSendCMD against an IToolkit built as a dynamic proxy that logs
 * every send and counts isConnect calls. While the proxy reports disconnected, the thread must
 * keep polling and send nothing. Once connected it sends KK each tick and adds GB after KK on
 * ticks 1, 11, 21 and so on. destroy must end the thread.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leo.jg270.communicate.IToolkit;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class AsynSendCMDTest {

	/**
	 * Polls once a millisecond and fails after 5000 tries, roughly five seconds.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 5000);
			Thread.sleep(1);
		}
	}

	@Test
	public void sendsKKEachTickAndGBOnEveryTenthOnlyWhileConnected() throws Exception {
		List<String> sent = Collections.synchronizedList(new ArrayList<>());
		AtomicBoolean connected = new AtomicBoolean();
		AtomicInteger asked = new AtomicInteger();
		IToolkit kit = (IToolkit) Proxy.newProxyInstance(IToolkit.class.getClassLoader(),
				new Class<?>[] {IToolkit.class}, (p, m, a) -> {
					if (m.getName().equals("send")) sent.add((String) a[0]);
					if (m.getName().equals("isConnect")) asked.incrementAndGet();
					// Boolean methods answer with the shared connected flag; every other method
					// returns null.
					return m.getReturnType() == boolean.class ? connected.get() : null;
				});
		AsynSendCMD keepAlive = new AsynSendCMD(kit, 2);
		keepAlive.start();
		// Five isConnect calls show the loop has run several times while disconnected.
		waitFor(() -> asked.get() >= 5);
		assertTrue(sent.isEmpty());
		connected.set(true);
		// Waiting for 21 KK messages covers the three GB sends, at ticks 1, 11 and 21.
		waitFor(() -> Collections.frequency(new ArrayList<>(sent), "KK") >= 21);
		keepAlive.destroy();
		keepAlive.join(1000);
		assertFalse(keepAlive.isAlive());
		List<String> want = new ArrayList<>();
		for (int tick = 1; tick <= 21; tick++) {
			want.add("KK");
			if (tick % 10 == 1) want.add("GB");
		}
		// Only the leading part is compared because the thread may send more before destroy takes
		// effect.
		assertEquals(want, sent.subList(0, want.size()));
	}
}

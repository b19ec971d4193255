/*
 * Runs the same DateParser script on two threads, each with its own Rhino Context and
 * CollectorTopLevel scope, and counts parses that throw or give a wrong value. The shared
 * AtomicInteger adds up both threads' counts, and every join must return before the total is
 * checked.
 */
package com.raltarex.sentinel.collectorutil.parsers;

import static org.junit.Assert.assertEquals;

import com.raltarex.sentinel.collectorutil.CollectorTopLevel;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Runs DateParser from scripts on several threads at once.
 */
public class DateParserTest {

	@Test
	public void parsersOnTwoThreadsDoNotDisturbEachOther() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(new Runnable() {
				public void run() {
					Context cx = Context.enter();
					try {
						Scriptable scope = new CollectorTopLevel(cx);
						// One day after the epoch at +0000 is 86,400,000 ms, so each of the
						// 100,000 parses must return exactly that. The script's last expression,
						// bad, is its result.
						Object bad = cx.evaluateString(scope, "var p = new DateParser('yyyy-MM-dd Z'), bad = 0;"
								+ " for (var i = 0; i < 100000; i++) { try { if (p.parse('1970-01-02 +0000') != 86400000) bad++; } catch (e) { bad++; } }"
								+ " bad", "t", 1, null);
						wrong.addAndGet((int) Context.toNumber(bad));
					} finally {
						// The exit pairs with the enter above, so the thread leaves Rhino even
						// when the script throws.
						Context.exit();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}
}

/*
 * Tests BackgroundTask through EchoTask, which blocks its worker on a latch so the test decides
 * when doInBackground returns. EchoTask records the worker thread's name and keeps whatever
 * onPostExecute or onCancelled receives. idleUntil pumps the Robolectric main looper, so results
 * the worker posts actually reach those callbacks. The tests cover a normal run with repeated
 * execute calls, and cancellation while the worker is waiting.
 */
package com.zenbevio.secure.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 后台执行、结果回到主线程；取消后走 onCancelled；一个任务只能执行一次 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	static class EchoTask extends BackgroundTask {
		/**
		 * doInBackground waits on this latch for up to 5 s; countDown releases it, and
		 * cancel(true) interrupts the wait instead.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Written on the worker thread and polled from the test thread in idleUntil.
		 */
		volatile String thread;
		Object posted;
		Object cancelled;

		@Override
		protected Object doInBackground(Object... params) {
			thread = Thread.currentThread().getName();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return "interrupted";
			}
			// With the argument "hi" this returns "hi!".
			return params[0] + "!";
		}

		@Override
		protected void onPostExecute(Object obj) {
			posted = obj;
		}

		@Override
		protected void onCancelled(Object obj) {
			cancelled = obj;
		}
	}

	/** 让主线程处理后台线程发来的消息，直到条件成立 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Gives up after 5 s without failing, so a result that never arrives shows up as a failed
		// assert afterwards.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Yields time to the worker between looper pumps.
			Thread.sleep(10);
		}
	}

	@Test
	public void runsInBackgroundAndRefusesSecondExecute() throws Exception {
		final EchoTask task = new EchoTask();
		task.execute("hi");
		try {
			task.execute("again");
			fail("a running task must refuse a second execute");
		} catch (IllegalStateException expected) {
		}
		// Releases the worker only after the second execute was refused, so that check ran while
		// the task was still running.
		task.release.countDown();
		idleUntil(() -> task.posted != null);
		assertEquals("hi!", task.posted);
		// The asserted name prefix shows doInBackground ran on an AsyncTask pool thread, not the
		// test thread.
		assertTrue(task.thread.startsWith("AsyncTask #"));
		assertNull(task.cancelled);
		try {
			task.execute("after");
			fail("a finished task must refuse a second execute");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void cancelGoesToOnCancelled() throws Exception {
		final EchoTask task = new EchoTask();
		task.execute("hi");
		// Waits until doInBackground has started, so cancel(true) interrupts it inside await
		// rather than before it runs.
		idleUntil(() -> task.thread != null);
		task.cancel(true);
		idleUntil(() -> task.cancelled != null);
		// The interrupted result goes only to onCancelled; onPostExecute is never called.
		assertEquals("interrupted", task.cancelled);
		assertNull(task.posted);
	}
}

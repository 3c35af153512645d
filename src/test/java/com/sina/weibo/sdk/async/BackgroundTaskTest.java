/*
 * Checks that an executed BackgroundTask is RUNNING at once, passes its execute arguments to
 * doInBackground as params and delivers the result to onPostExecute on the main looper.
 */
package com.sina.weibo.sdk.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	/**
	 * The timeout ends the unbounded wait loop below if the task never reaches FINISHED.
	 */
	@Test(timeout = 10000)
	public void executedTaskPostsItsResultToTheMainLooper() throws Exception {
		String[] received = new String[1];
		Looper[] looper = new Looper[1];
		BackgroundTask<String, Void, String> task = new BackgroundTask<String, Void, String>() {
			@Override
			protected String doInBackground() {
				return String.join("+", params);
			}

			@Override
			protected void onPostExecute(String result) {
				received[0] = result;
				looper[0] = Looper.myLooper();
			}
		}.execute("a", "b");
		assertEquals(BackgroundTask.Status.RUNNING, task.state);
		while (task.state != BackgroundTask.Status.FINISHED) {
			Thread.sleep(10);
			// Draining the main looper on each pass lets a result posted there reach
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("a+b", received[0]);
		assertSame(Looper.getMainLooper(), looper[0]);
	}
}

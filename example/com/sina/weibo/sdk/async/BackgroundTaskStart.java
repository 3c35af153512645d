/*
 * Runs one anonymous BackgroundTask from a main method through JUnit and Robolectric, exiting with
 * 0 on success or 1 otherwise. The task reads -Dtext, which defaults to empty, and the test polls
 * the task's state while draining the main looper, so a result posted there can reach
 * onPostExecute.
 */
package com.sina.weibo.sdk.async;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a BackgroundTask under Robolectric: counts the words of -Dtext in the background and prints
 * the count, and the thread, in onPostExecute.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskStart {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(BackgroundTaskStart.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String text = System.getProperty("text", "");
		BackgroundTask<String, Void, Integer> task = new BackgroundTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground() {
				System.out.println("doInBackground on " + Thread.currentThread().getName());
				// Blank text gives 0 without splitting; otherwise runs of whitespace separate
				// words, so "  one  two " counts 2.
				return text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
			}

			@Override
			protected void onPostExecute(Integer words) {
				System.out.println("onPostExecute: " + words + " words, on the main thread: "
						+ (Looper.myLooper() == Looper.getMainLooper()));
			}
		}.execute(text);
		// Polls at most 100 times about 10 ms apart, so it gives up after roughly a second and the
		// line below reports whether FINISHED was reached.
		for (int i = 0; i < 100 && task.state != BackgroundTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("state FINISHED: " + (task.state == BackgroundTask.Status.FINISHED));
	}
}

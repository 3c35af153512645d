package com.elnovel.lebolibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does Unity's part for the casting plug-in under Robolectric: with the receivers in
 * -Dlebo.receivers and -Dkey, -Dsecret, -Durl, it browses, selects the first receiver, casts the
 * media and controls the play, printing what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class LeboStart {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(LeboStart.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		LeboForUnity plugin = Robolectric.buildActivity(LeboForUnity.class).setup().get();
		plugin.Init(System.getProperty("key", ""), System.getProperty("secret", ""));
		plugin.StartBrowse();
		idle(1);
		plugin.SelectDevice("0");
		plugin.Push(System.getProperty("url", ""), "102", "example", 0);
		idle(3);
		plugin.Pause();
		idle(1);
		plugin.Resume();
		idle(1);
		plugin.SeekTo("30");
		plugin.AddVolume();
		idle(2);
		plugin.StopPlay();
		plugin.Disconnect();
		idle(1);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}

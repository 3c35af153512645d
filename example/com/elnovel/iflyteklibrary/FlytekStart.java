/*
 * Drives FlytekForUnity as a Robolectric activity from a plain main method: it initialises with
 * -Dappid, speaks the text, reports the size of the PCM cache file, then runs one evaluation of
 * the same text. The plugin calls only queue work, so after each step the main looper's clock is
 * moved on to let the callbacks run.
 */
package com.elnovel.iflyteklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/**
 * Does Unity's part for the speech plug-in under Robolectric: speaks the text given with -Dtext,
 * then evaluates it with -Dcategory, -Dlanguage and -Dlevel, printing what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class FlytekStart {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		org.junit.runner.Result result = JUnitCore.runClasses(FlytekStart.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		String text = System.getProperty("text", "");
		FlytekForUnity plugin = Robolectric.buildActivity(FlytekForUnity.class).setup().get();
		plugin.Init(System.getProperty("appid", ""));
		plugin.TTS_SetParam("xiaoyan", "50", "50", "50");
		plugin.TTS_StartSpeaking(text);
		// Gives a second per character plus five, e.g. 7 seconds for "你好", before the file size
		// below is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(text.length() + 5));
		File pcm = new File(plugin.getExternalCacheDir(), "tts_pcmFile.pcm");
		System.out.println("tts_pcmFile.pcm: " + pcm.length() + " bytes");

		plugin.ISE_StartSpeechEvaluator(text, System.getProperty("category", "read_sentence"),
				System.getProperty("language", "zh_cn"), System.getProperty("level", "complete"), "5000", "1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		plugin.ISE_StopSpeechEvaluator();
		// Drains what the stop posted, so the end and result callbacks run before the test
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

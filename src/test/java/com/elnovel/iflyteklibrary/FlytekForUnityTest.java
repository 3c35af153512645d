/*
 * Tests FlytekForUnity as a Robolectric activity by recording what it sends to Unity.
 * UnityPlayer.messages collects arrays of target object, method name and value, and received picks
 * out the values for one method. Each test idles the main looper's clock so queued speech and
 * evaluation work can finish, then checks the output file and those messages.
 */
package com.elnovel.iflyteklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlytekForUnityTest {
	private FlytekForUnity plugin;

	@Before
	public void setUp() {
		// The list is static and would otherwise carry the previous test's messages into this one.
		UnityPlayer.messages.clear();
		plugin = Robolectric.buildActivity(FlytekForUnity.class).setup().get();
	}

	private void init() {
		plugin.Init("5f000001");
		plugin.TTS_SetParam("xiaoyan", "50", "50", "50");
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static List<String> received(String method) {
		List<String> values = new ArrayList<>();
		for (String[] message : UnityPlayer.messages) {
			if (method.equals(message[1])) {
				values.add(message[2]);
			}
		}
		return values;
	}

	private File pcmFile() {
		return new File(plugin.getExternalCacheDir(), "tts_pcmFile.pcm");
	}

	@Test
	public void speakWritesTheUtteranceToTheCacheFileAndCompletesOnce() throws Exception {
		init();
		plugin.TTS_StartSpeaking("你好世界");
		idle(5);
		byte[] audio = Files.readAllBytes(new File(plugin.getExternalFilesDir("msc"), "tts.pcm").toPath());
		assertTrue(audio.length > 0);
		// Compares the whole audio, not just its size, so the cache file must be a byte-for-byte
		// copy of tts.pcm.
		assertArrayEquals(audio, Files.readAllBytes(pcmFile().toPath()));
		assertEquals(1, received("TTS_OnSpeakComplete").size());
		// Index 0 is the target object, so the first message must go to FlytekSDKManager.
		assertEquals("FlytekSDKManager", UnityPlayer.messages.get(0)[0]);
	}

	@Test
	public void eachUtteranceStartsTheCacheFileAfreshAndCompletesAgain() {
		init();
		plugin.TTS_StartSpeaking("今天天气很好");
		idle(5);
		long longer = pcmFile().length();
		plugin.TTS_StartSpeaking("你好");
		idle(5);
		// Six characters, then two: the test expects the second file to be exactly a third of the
		// first. That holds only if the file is rewritten for each utterance and its size follows
		// the character count; appending would give four thirds.
		assertEquals(longer / 3, pcmFile().length());
		assertEquals(2, received("TTS_OnSpeakComplete").size());
	}

	@Test
	public void pauseHoldsAndStopEndsTheUtterance() {
		init();
		plugin.TTS_StartSpeaking("今天天气很好");
		// idle(0) runs only work that is already due, without advancing the clock, before the
		// pause arrives.
		idle(0);
		plugin.TTS_PauseSpeaking();
		idle(5);
		assertTrue(received("TTS_OnSpeakComplete").isEmpty());
		plugin.TTS_ResumeSpeaking();
		idle(5);
		assertEquals(1, received("TTS_OnSpeakComplete").size());

		plugin.TTS_StartSpeaking("今天天气很好");
		idle(0);
		plugin.TTS_StopSpeaking();
		idle(5);
		// Still one: a stopped utterance sends no completion.
		assertEquals(1, received("TTS_OnSpeakComplete").size());
	}

	@Test
	public void speakBeforeInitDoesNothing() {
		plugin.TTS_StartSpeaking("你好");
		idle(5);
		assertFalse(pcmFile().exists());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void evaluateSendsTheEndThenTheParsedWordsOfTheText() throws Exception {
		init();
		plugin.ISE_StartSpeechEvaluator("Good morning", "read_sentence", "en_us", "complete", "5000", "1");
		idle(1);
		plugin.ISE_StopSpeechEvaluator();
		idle(1);
		List<String> methods = new ArrayList<>();
		UnityPlayer.messages.forEach(message -> methods.add(message[1]));
		assertTrue(methods.indexOf("ISE_OnSpeechEvaluatorEnd") >= 0);
		assertTrue(methods.indexOf("ISE_OnSpeechEvaluatorEnd") < methods.indexOf("ISE_OnGetSpeechEvaluatorResult"));
		List<String> results = received("ISE_OnGetSpeechEvaluatorResult");
		assertEquals(1, results.size());
		JSONArray words = new JSONObject(results.get(0)).getJSONArray("words");
		assertEquals(2, words.length());
		assertEquals("Good", words.getJSONObject(0).getString("content"));
		assertEquals("morning", words.getJSONObject(1).getString("content"));
	}

	@Test
	public void cancelDropsTheEvaluation() {
		init();
		plugin.ISE_StartSpeechEvaluator("Good morning", "read_sentence", "en_us", "complete", "5000", "1");
		plugin.ISE_CancelSpeechEvaluator();
		// Ten seconds is longer than the other evaluation tests wait, so a cancelled run had time
		// to report anything.
		idle(10);
		assertTrue(received("ISE_OnSpeechEvaluatorEnd").isEmpty());
		assertTrue(received("ISE_OnGetSpeechEvaluatorResult").isEmpty());
	}

	@Test
	public void completeResultsOfTopicAreNotParsed() {
		init();
		plugin.ISE_StartSpeechEvaluator("My hobby is reading", "topic", "en_us", "complete", "5000", "1");
		plugin.ISE_StopSpeechEvaluator();
		idle(1);
		assertEquals(1, received("ISE_OnSpeechEvaluatorEnd").size());
		assertTrue(received("ISE_OnGetSpeechEvaluatorResult").isEmpty());
		// The evaluation still ends, but for topic at complete level the plugin reports that it
		// cannot parse the type instead of sending a result.
		assertTrue(received("Message").contains("不支持解析该类型"));
	}

	@Test
	public void evaluateBeforeInitReportsNoEvaluator() {
		plugin.ISE_StartSpeechEvaluator("Good morning", "read_sentence", "en_us", "complete", "5000", "1");
		// No idling here: the failure message must arrive during the call itself.
		assertTrue(received("Message").contains("语音测评失败，mIse == null"));
	}
}

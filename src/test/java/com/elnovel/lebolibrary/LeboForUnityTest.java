/*
 * Tests LeboForUnity as a Robolectric activity against LelinkSourceSDK, which takes its receivers
 * and media length from the lebo.receivers and lebo.mediaSeconds properties and calls back through
 * the main looper. Each case checks the ordered method:message pairs sent to Unity after idling
 * the looper clock.
 */
package com.elnovel.lebolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeboForUnityTest {
	private LeboForUnity plugin;

	@Before
	public void setUp() {
		// System properties outlive a test and two tests change these, so both are reset before
		// the activity is built.
		System.setProperty("lebo.receivers", "Living room,Bedroom");
		System.setProperty("lebo.mediaSeconds", "2");
		UnityPlayer.messages.clear();
		plugin = Robolectric.buildActivity(LeboForUnity.class).setup().get();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The messages since the last call, as "method:message". */
	private static List<String> received() {
		List<String> values = new ArrayList<>();
		for (String[] message : UnityPlayer.messages) {
			values.add(message[1] + ":" + message[2]);
		}
		UnityPlayer.messages.clear();
		return values;
	}

	private String[] castToFirstReceiver() throws Exception {
		plugin.Init("key", "secret");
		plugin.StartBrowse();
		idle(1);
		List<String> browse = received();
		assertEquals("InitSuccessCallback:初始化成功！", browse.get(0));
		JSONObject found = new JSONObject(browse.get(1).substring("SearchSuccessCallback:".length()));
		plugin.SelectDevice("0");
		plugin.Push("http://media.test/a.mp4", "102", "a", 0);
		// The browse JSON is keyed by list index, and the part after the bar in each entry is the
		// uid that the select and connect callbacks carry.
		return new String[] { found.getString("0").split("\\|")[1], found.getString("1").split("\\|")[1] };
	}

	@Test
	public void castPlaysOnTheSelectedReceiver() throws Exception {
		String uid = castToFirstReceiver()[0];
		idle(3);
		// With mediaSeconds 2 and start 0, the receiver reports positions 0, 1 and 2 a second
		// apart, then completes once position reaches the duration, all within idle(3).
		assertEquals(Arrays.asList("SelectDeviceCallback:" + uid, "ConnectSuccessCallback:" + uid,
				"OnPlayerLoadingCallback:开始加载", "OnPlayerStartCallback:开始播放", "OnPositionUpdateCallback:0,2",
				"OnPositionUpdateCallback:1,2", "OnPositionUpdateCallback:2,2", "OnPlayerCompletionCallback:播放完成"), received());
	}

	@Test
	public void playControlsReachTheReceiver() throws Exception {
		System.setProperty("lebo.mediaSeconds", "60");
		castToFirstReceiver();
		idle(0);
		received();
		plugin.Pause();
		idle(3);
		assertEquals(Arrays.asList("OnPlayerPauseCallback:暂停播放"), received());
		plugin.Resume();
		idle(0);
		// Pause removed the pending tick, so three idle seconds produced nothing. The tick posted
		// by resume reports 1, the position left after the first tick at 0.
		assertEquals(Arrays.asList("OnPlayerStartCallback:开始播放", "OnPositionUpdateCallback:1,60"), received());
		plugin.SeekTo("30");
		idle(1);
		// The seek set the position to 30, so the next tick, a second later, reports 30.
		assertEquals(Arrays.asList("OnSeekCompleteCallback:设置播放位置完成-> 30", "OnPositionUpdateCallback:30,60"), received());
		plugin.StopPlay();
		idle(3);
		assertEquals(Arrays.asList("OnPlayerStopCallback:播放停止"), received());
	}

	@Test
	public void selectingAnotherReceiverStopsAndDisconnectsTheFirst() throws Exception {
		String[] uids = castToFirstReceiver();
		idle(0);
		received();
		plugin.SelectDevice("1");
		idle(0);
		assertEquals(Arrays.asList("SelectDeviceCallback:" + uids[1], "OnPlayerStopCallback:播放停止",
				"DisconnectCallback:" + uids[0], "ConnectSuccessCallback:" + uids[1]), received());
	}

	@Test
	public void selectingOutsideTheBrowseResultSelectsNothing() {
		plugin.SelectDevice("0");
		plugin.Init("key", "secret");
		plugin.StartBrowse();
		idle(1);
		received();
		// With two receivers found, indexes 2 and -1 lie outside the list and must give no message
		// or connection.
		plugin.SelectDevice("2");
		plugin.SelectDevice("-1");
		idle(1);
		assertTrue(received().isEmpty());
		assertEquals(false, plugin.IsConnected());
	}

	@Test
	public void pushNeedsASelectedConnectedReceiver() throws Exception {
		plugin.Push("http://media.test/a.mp4", "102", "a", 0);
		idle(1);
		assertTrue(received().isEmpty());

		castToFirstReceiver();
		plugin.Disconnect();
		plugin.Push("http://media.test/a.mp4", "102", "a", 0);
		idle(1);
		List<String> messages = received();
		// After Disconnect the receiver is not connected, so startPlayMedia posts an error, which
		// the plugin reports as its last message.
		assertEquals("OnPlayerErrorCallback:接收端不在线", messages.get(messages.size() - 1));
	}

	@Test
	public void browseReportsAuthorisationStopAndTimeout() {
		plugin.Init(" ", "secret");
		plugin.StartBrowse();
		plugin.StopBrowe();
		idle(1);
		// A blank key counts as empty after trimming, so binding fails and browsing returns result
		// type -1, sent as the authorisation error.
		assertEquals(Arrays.asList("InitFailCallback:初始化失败！", "SearchOtherCallback:搜索授权错误！", "SearchOtherCallback:搜索停止！"),
				received());

		System.setProperty("lebo.receivers", "");
		plugin.Init("key", "secret");
		plugin.StartBrowse();
		idle(1);
		// An empty receiver list gives result type 3, reported as the browse timeout.
		assertEquals(Arrays.asList("InitSuccessCallback:初始化成功！", "SearchOtherCallback:搜索设备超时！"), received());
	}
}

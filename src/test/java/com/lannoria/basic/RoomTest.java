/*
 * Covers the live room inside the game: each test starts with one server room, waits until the
 * game has chosen room 1001, then sends code 5 through the JNI bridge to enter it, and checks the
 * RoomLayout found by id. Here send only runs tasks already due on the main looper, without moving
 * its clock.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.interfaces.android.receiver.FenberixScreenReceiver;
import com.fenberix.live.sdk.ui.widget.RoomLayout;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.ttadouniu.p365you.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** The game sends its room codes through the JNI bridge, as libgame does. */
public class RoomTest extends GameTestBase {
	private GameActivity activity;
	private RoomLayout room;

	private void startInRoom() throws Exception {
		FenberixLive.SERVER_ROOMS.add(1001L);
		activity = startGame(GameActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConfig.roomId == 1001L;
			}
		});
		// The id comes from the R of the game's own package.
		room = activity.findViewById(R.id.live_sdk_liveroom);
		send(5);
	}

	private static void send(int code) {
		LannoRiaPlatformJNI.sendMessage(code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enteredRoomShowsItsButtonsAndTellsTheGame() throws Exception {
		startInRoom();
		View other = activity.findViewById(R.id.live_sdk_layout_other_content);
		assertEquals(View.VISIBLE, room.getVisibility());
		// The title is the first child of the room's bar, set from the room id given to setParams.
		assertEquals("Room 1001", ((TextView) ((ViewGroup) room.getChildAt(0)).getChildAt(0)).getText().toString());
		boolean registered = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			registered |= wrapper.broadcastReceiver instanceof FenberixScreenReceiver;
		assertTrue(registered);

		// The tags are those set on the room's buttons; the first click hides the other content
		// and the second shows it again.
		room.findViewWithTag("fullscreen").performClick();
		assertEquals(View.GONE, other.getVisibility());
		room.findViewWithTag("fullscreen").performClick();
		assertEquals(View.VISIBLE, other.getVisibility());
		room.findViewWithTag("recharge").performClick();
		// Recharge must send onEvent 115 with two empty fields, as the last message under libgame.
		assertEquals("onEvent 115  ", ShadowLog.getLogsForTag("libgame").get(ShadowLog.getLogsForTag("libgame").size() - 1).msg);
	}

	@Test
	public void exitedRoomIsEmptiedAndHidden() throws Exception {
		startInRoom();
		send(6);
		assertEquals(0, room.getChildCount());
		assertEquals(View.GONE, room.getVisibility());
	}

	@Test
	public void bindInTheRoomRefreshesItByReflection() throws Exception {
		startInRoom();
		// The room is emptied first, so children found afterwards can only come from the bind
		// answer, sent with the current token, refilling it.
		room.removeAllViews();
		FenberixLive.getInstance().listener.onBindingResp(0, AppConfig.token);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(room.getChildCount() > 0);
	}
}

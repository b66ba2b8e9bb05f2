package com.fenberix.live.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the live SDK's room view; no video is shown. showRoomView shows the room id with a
 * recharge and a full-screen button, whose clicks reach the OnVideoStateListener.
 */
public class RoomLayout extends FrameLayout {

	public interface OnVideoStateListener {
		public void onCloseFullScreen();

		public void onOpenFullScreen();

		public void onClickRecharge();
	}

	private OnVideoStateListener listener;
	private long roomId;
	private boolean fullScreen;

	public RoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCloseLoginRoomFailToast(boolean close) {
	}

	public void setCloseLoginRoomSucceedToast(boolean close) {
	}

	public void setZOrderMediaOverlay(boolean overlay) {
	}

	public void setCanChangeRoom(boolean can) {
	}

	public void setConsumeExt(String ext) {
	}

	public void setAudioAndVideoState(boolean close) {
	}

	public void setParams(long roomId, View otherContent, Display display) {
		this.roomId = roomId;
	}

	public void setOnVideoStateListener(OnVideoStateListener listener) {
		this.listener = listener;
	}

	public void showRoomView() {
		removeAllViews();
		LinearLayout bar = new LinearLayout(getContext());
		TextView title = new TextView(getContext());
		title.setText("Room " + roomId);
		bar.addView(title);
		Button recharge = new Button(getContext());
		recharge.setText("Recharge");
		recharge.setTag("recharge");
		recharge.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClickRecharge();
			}
		});
		bar.addView(recharge);
		final Button full = new Button(getContext());
		full.setText("Full screen");
		full.setTag("fullscreen");
		full.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fullScreen = !fullScreen;
				full.setText(fullScreen ? "Close full screen" : "Full screen");
				if (fullScreen)
					listener.onOpenFullScreen();
				else
					listener.onCloseFullScreen();
			}
		});
		bar.addView(full);
		addView(bar);
	}

	public void destoryRoomView() {
		removeAllViews();
	}
}

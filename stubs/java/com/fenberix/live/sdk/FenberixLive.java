package com.fenberix.live.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenberix.live.sdk.interfaces.logic.model.GetPlayListResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the live voice/video room SDK and its server, which can't be had here. The server's
 * answers come on the main looper, as the SDK's do: init completes, binding accepts any non-empty
 * uid (0) and refuses an empty one (1), and the play list is the rooms the server holds.
 */
public class FenberixLive {
	public static double liveScreenRatio;
	/** The rooms that the stand-in server holds. */
	public static final List<Long> SERVER_ROOMS = new ArrayList<Long>();

	private static FenberixLive sInstance;
	public final LvieListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private FenberixLive(LvieListener listener) {
		this.listener = listener;
	}

	public static FenberixLive getInstance(Context context, String appId, int width, int height, LvieListener listener,
			boolean debug, boolean test) {
		sInstance = new FenberixLive(listener);
		sInstance.handler.post(new Runnable() {
			public void run() {
				sInstance.listener.initComplete();
			}
		});
		return sInstance;
	}

	public static FenberixLive getInstance() {
		return sInstance;
	}

	public void setVideoDefaultState(boolean open) {
	}

	public void binding(final String uid) {
		handler.post(new Runnable() {
			public void run() {
				if (uid != null && uid.length() > 0) {
					listener.onBindingResp(0, uid);
				} else {
					listener.onBindingResp(1, "empty uid");
				}
			}
		});
	}

	public void getPlayListReq() {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPlayListResp(new GetPlayListResp(new ArrayList<Long>(SERVER_ROOMS)));
			}
		});
	}

	public void onDestroy() {
		if (sInstance == this)
			sInstance = null;
	}
}

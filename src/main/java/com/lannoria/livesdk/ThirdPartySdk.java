/*
 * Adapts the platform's third-party SDK hooks to a live-streaming SDK, where only init and
 * onDestroy do real work. init creates the SDK client sized to the default display, and the SDK
 * then reports events to LvieListenerImpl, which forwards most of them as messages to the static
 * handler. The handler drives the sequence: init complete (20) binds with AppConfig.token once
 * login has succeeded, bind success (0) requests the play list, and bind failure (1) schedules a
 * retry. State is shared through the static client, the retry counter and AppConfig flags.
 */
package com.lannoria.livesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.fenberix.live.sdk.LvieListener;
import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.interfaces.logic.model.GetPlayListResp;
import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.adapter.ThirdSdkAdapter;
import com.lannoria.platform.common.PayCallback;
import com.lannoria.platform.common.ZenCallback;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter {
	private static ThirdPartySdk sInstance;
	public static synchronized ThirdPartySdk getInstance() {
		if (sInstance == null) {
			sInstance = new ThirdPartySdk();
		}
		return sInstance;
	}
	
	private Context mcontext = null;
	private Display display;
	/**
	 * Static so the static handler and bind can reach it; null until init runs.
	 */
	static FenberixLive fenberixLive = null;
	private LvieListener listener = new LvieListenerImpl();
	/**
	 * Counts bind retries; reset to 1 after each successful bind.
	 */
	static int times = 1;
	@Override
	public void init(Context context, int platform,ZenCallback callback, JSONObject jsonObject) {
		// The screen ratio is set before getInstance so the new client sees it; a missing "appid"
		// key leaves appId null, since the exception is only logged.
		FenberixLive.liveScreenRatio = 0.45;
		this.mcontext = context;
		String appId = null;
		try {
			appId = jsonObject.getString("appid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		fenberixLive = FenberixLive.getInstance(context, appId, display.getWidth(), display.getHeight(), listener, true,false);
		
		
	}
	
	
	
	
	/**
	 * Login, account switching, payment and logout do nothing here, and exit and update always
	 * return false.
	 */
	@Override
	public void login(Context context, ZenCallback callback) {
	}
	
	@Override
	public void switchAccount(Context context, ZenCallback callback) {
		
	}
	
	@Override
	public void pay(Context context, int playtype,ZenBuyInfo buyinfo, PayCallback callback, JSONObject jsonObject) {
		
	}
	
	@Override
	public void logout(Context context, ZenCallback callback) {
		
	}
	
	@Override
	public boolean exit(Context context, boolean force) {
		return false;
	}
	
	@Override
	public boolean update(Context context) {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The guard covers an onDestroy that comes before init has created the client.
		if (fenberixLive != null) {
			fenberixLive.onDestroy();
		}
	}
	

	class LvieListenerImpl implements LvieListener {
		private final String TAG = "LvieListenerImpl";
	
		@Override
		public void onDisconnectedNotify() {
			// A lost connection triggers a rebind with the stored token, which retries through the
			// handler if it fails.
			ThirdPartySdk.bind(AppConfig.token);
		}
	
		@Override
		public void initComplete() {
			System.out.println("sdk初始化完成");
			// Message 20 is sent only if init has stored a context.
			if (mcontext != null) {
				handler.sendEmptyMessage(20);
			}
		}
	
		@Override
		public void onBindingResp(int result, String msg) {
			System.out.println("绑定回调");
			// The response message is passed on as the message object, with what 0 for success and
			// 1 for failure.
			if (result == 0) {
				Message message = handler .obtainMessage(0); 	
				message.obj = msg; 
				message.sendToTarget();
				// 绑定成功后，主动拉去直播房间
				System.out.println("绑定成功:" + msg);

			}else{
				Message message = handler.obtainMessage(1); 	
				message.obj = msg; 
				message.sendToTarget();
			}
			
		}
		
		
		@Override
		public void onUserGiveGiftResp(int result, String msg, UserGiveGiftResp userGiveGiftResp) {
			// Result 0 is success and 9 is insufficient balance, which also reports event 115 with
			// the gift price through a reflective onEvent call on a new platform JNI object; any
			// other result shows the failure message. Reflection errors are only logged.
			if (result == 0) {
				BaseHelper.showToast("送礼成功，亲");
			} else if (result == 9) {
				BaseHelper.showToast("钻石不够啦，赶紧充值吧，亲！");
				String className = "com.lannoria.platform.LannoRiaPlatformJNI";
				String methodName = "onEvent";
				try {
					Class<?> classtype = Class.forName(className);
					Method method = classtype.getMethod(methodName,int.class, String.class);
					Object classinstance = classtype.newInstance();
					method.invoke(classinstance, 115, String.valueOf(userGiveGiftResp.getGoodsPrice()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				BaseHelper.showToast("亲，送礼失败:" + msg);
			}
		}

		@Override
		public void onGetPlayListResp(GetPlayListResp playListResp) {
				// Only the first room's id is kept; a null or empty list leaves the previous
				// AppConfig.roomId in place.
				if (playListResp!=null &&playListResp.getPlayList()!=null&& playListResp.getPlayList().size() > 0) {
					AppConfig.roomId = playListResp.getPlayList().get(0).getRoomId();
				}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	public static Handler handler = new Handler() {
	
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a successful bind, the play list request's answer arrives in
			// onGetPlayListResp, and the room is refreshed if the player is already in one.
			case 0:
				AppConfig.isBindSucess=true;
				times = 1;
				fenberixLive.getPlayListReq();
				if (AppConfig.isLoginRoom) {//判断是否再房间，如果在，则刷新房间列表
					reflectRefreshRoom();
				}
				break;
			case 1://绑定失败时的回调
				// times starts at 1 and is reset by a successful bind, so there are at most nine
				// retries in a row, five seconds apart.
				if (times < 10) {
					// The counter grows only when the delayed bind actually runs, not when it is
					// scheduled.
					new Handler().postDelayed(new Runnable() {    
						@Override
					    public void run() {
							bind(AppConfig.token);
							times ++;
					    }    
					 }, 5 * 1000);  
				}
				
				break;
			case 20:
				AppConfig.isInitSucess = true; 
				// If login has not yet succeeded, the bind is not started from this message.
				if (AppConfig.isLoginSucess) {
					// 绑定接口
					bind(AppConfig.token);
				}
				break;
			default:
				break;
			}
		}
	};
	
	

	/**
	 * This needs init to have run, because fenberixLive is null before then.
	 */
	public static void bind(String uid) {
		fenberixLive.binding(uid);
	}
			
	
	/**
	 * 刷新房间
	 */
	public static void reflectRefreshRoom(){
		System.out.println("刷新房间");
			String className = "com.lannoria.basic.GameActivity";   
			 String methodName = "refreshRoom"; 
	        try {   
	            Class<?> classtype = Class.forName(className);   
	            Method method = classtype.getMethod(methodName);   
	            Object classinstance = classtype.newInstance(); 
	            method.invoke(classinstance);
	        } catch (Exception e) {   
	            e.printStackTrace();   
	        }   
	}


	
}

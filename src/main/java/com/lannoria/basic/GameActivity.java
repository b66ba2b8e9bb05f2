/*
 * Hosts a Cocos2d-x game inside a sliding lobby menu and an embedded voice/video room. onCreate
 * reads the chosen game and any saved login from the launching Intent and sets the game id. It
 * then waits for a resource check before it loads the native library, wires the engine and starts
 * the platform. Platform init (code 1011) starts the lobby XML download, login and an update
 * check, and login (code 1012) notifies native code and binds through reflection. Native code
 * drives the menu, exit and room through numbered messages on the shared handler. Switching games
 * starts another activity class with group data, game item and user info, then finishes this one.
 */
package com.lannoria.basic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenberix.live.sdk.FenberixLive;
import com.fenberix.live.sdk.interfaces.android.receiver.FenberixScreenReceiver;
import com.fenberix.live.sdk.ui.widget.RoomLayout;
import com.fenberix.live.sdk.ui.widget.RoomLayout.OnVideoStateListener;
import com.lannoria.framework.control.GameLauncher;
import com.lannoria.framework.control.PathManager;
import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.LannoRiaApp;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.common.ZenCallback;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.platform.ttgame.ad.AdHelper;
import com.lannoria.platform.ttgame.update.UpdateHelper;
import com.lannoria.slidingmenu.SlidingItem;
import com.lannoria.slidingmenu.SlidingLobby;
import com.lannoria.slidingmenu.SlidingXmlParser;
import com.lannoria.ttadouniu.p365you.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.simonvt.menudrawer.MenuDrawer;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 游戏的界面，需要显示Sliding,所以单独编写Activity
 * 
 */
public class GameActivity extends Cocos2dxActivity implements SlidingLobby.LobbyCallBack {

	/**
	 * Intent extra key for the SlidingItem of the game to run; startGameActivity2 writes it and
	 * onCreate reads it to choose the game id.
	 */
	protected static final String GAME_INFO = "game_info";
	/**
	 * Intent extra key for the user info JSON as a string, so the next activity can restore it
	 * into ZenUserInfo without logging in again.
	 */
	protected static final String LOGIN_INFO = "login_info";
	protected LannoRiaPlatform platform;
	private LannoRiaApp app;
	protected Handler handler;
	protected SlidingLobby lobby;
	// 用于Activity跳转的数据集
	public ArrayList<SlidingXmlParser.Entry> groupData = null;
	Handler dialogHandler;
	/**
	 * Posted by checkEnableLobby through dialogHandler, 6000 ms after the lobby is enabled.
	 */
	Runnable initDialogRunnable = new Runnable() {
		@Override
		public void run() {
			lobby.initDialog();
		}
	};
	private PathManager pm;
	protected static final String GROUP_DATA = "group_data";
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initRoomViews();
		// Must run before platform.setApp below, because initLobbyData is where platform gets
		// assigned.
		initLobbyData();
		dialogHandler = new Handler();
		// Lobby switches from here launch GameActivity1.
		mPid = PROCESS_BASIC;
		app = (LannoRiaApp) getApplication();
		app.init();
		platform.setApp(app);// 把app设置给platform

		pm = PathManager.getInstance();
		pm.init(GameActivity.this);
		Intent intent = getIntent();
		SlidingItem item = null;
		String userInfoStr = null;
		if (intent != null) {
			item = intent.getParcelableExtra(GAME_INFO);
			userInfoStr = intent.getStringExtra(LOGIN_INFO);
		}
		if (!TextUtils.isEmpty(userInfoStr))
			ZenUserInfo.getInstance().setUserInfo(BaseHelper.string2JSON(userInfoStr));
		if (item != null) {
			app.setGameId(item.gameId);
		} else {
			app.setGameId(AppConfig.gameId);
		}
		// A game id equal to the app id means the host game itself, checked with checkGameRes; any
		// other id uses checkOtherGameRes. Both paths defer initApp until the check finishes.
		if (app.getGameId() == app.getAppId()) {
			GameLauncher.getInstance().checkGameRes(new GameLauncher.CheckResCallback() {
				@Override
				public void onFinish() {
					initApp();
				}
			});
		} else {
			GameLauncher.getInstance().checkOtherGameRes(new GameLauncher.CheckResCallback() {
				@Override
				public void onFinish() {
					initApp();
				}
			});
		}
	}

	private void initApp() {
		// Order matters: HTTP params first, then the engine, then platform init, whose callback
		// logs in and checks updates.
		app.addGameHttpParams();
		initCocos2dx();
		initPlatform();
	}

	private void initCocos2dx() {
		// The library at PathManager's path is loaded before init() and Cocos2dxHelper.init run
		// engine code.
		System.load(pm.getLibSoPath());
		lobby.insertSideBarButton(init(), mMenuDrawer);
		checkEnableLobby();
		Cocos2dxHelper.init(this, this);
	}

	private void login() {
		platform.login(context, new ZenCallback() {
			@Override
			public void onFinished(int code, String data) {
				// Only 1012 is handled. Native code hears of the login only if the game is
				// initialized, and the bind runs only once init has succeeded.
				switch (code) {
				case 1012:
					// 登陆完成
					AppConfig.isLoginSucess = true;
					if (LannoRiaPlatformJNI.gameInitialized)
						LannoRiaPlatformJNI.onLoginBack(1, data);
					if (AppConfig.isInitSucess)
						reflectBind(AppConfig.token);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Loads the class by name, creates it with its no-argument constructor and calls bind(String).
	 * Any failure is caught and printed, so callers see no error, and this method never sets
	 * AppConfig.isBindSucess.
	 */
	public void reflectBind(String msg) {
		String className = "com.lannoria.livesdk.ThirdPartySdk";// 类名    包名+类名
		String methodName = "bind";//方法名
		try {
			Class<?> forName = Class.forName(className);//寻找Class
			Method bind = forName.getMethod(methodName, String.class);//获得参数为String的bind方法
			Object obj = forName.newInstance(); //创建一个对象  类似new xxxClass()
			bind.invoke(obj, msg);//对象.方法名(参数值)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the class that startGameActivity2 launches: PROCESS_BASIC starts GameActivity1 and
	 * PROCESS_ANOTHER starts GameActivity.
	 */
	protected int mPid;

	/**
	 * Static so the static refreshRoom can reach it; each new instance overwrites it in
	 * initRoomViews.
	 */
	private static RoomLayout live_sdk_liveroom;

	private LinearLayout layout_other_content;

	private Display display;

	/* 音视频模块 */
	private FenberixLive fenberixLive;

	/* 房间Id */
	private long roomId;

	private FenberixScreenReceiver mScreenReceiver;

	public void initRoomViews() {
		live_sdk_liveroom = room.findViewById(R.id.live_sdk_liveroom);

		layout_other_content = room.findViewById(R.id.live_sdk_layout_other_content);
	}

	/**
	 * 开启语音房间场景接口
	 */
	public void loginRoom() {

		// Retries are scheduled at 5000 × (i + 1) ms, so i = 0 fires at 5000 ms and i = 9 at 50000
		// ms, for ten at most.
		AppConfig.isLoginRoom = true;
		if (!AppConfig.isBindSucess) {
			// The binds are 5000 ms apart, and each one is skipped once a bind has succeeded.
			for (int i = 0; i < 10; i++) {
				if (!AppConfig.isBindSucess) {

					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!AppConfig.isBindSucess)
								reflectBind(AppConfig.token);
						}
					}, 5000 * (i + 1));
				} else
					break;
			}
		}

		// The other-content layout is shown here and toggled later by the full-screen callbacks
		// below.
		layout_other_content.setVisibility(View.VISIBLE);
		live_sdk_liveroom.setVisibility(View.VISIBLE);// 开启显示
		display = getWindowManager().getDefaultDisplay();
		fenberixLive = FenberixLive.getInstance(); // 音视频专用接口
		if (null != fenberixLive) {
			fenberixLive.setVideoDefaultState(false); // 默认音视频状态
		}
		// 设置默认进入房间号
		roomId = AppConfig.roomId;

		live_sdk_liveroom.setCloseLoginRoomFailToast(true); // 是否关闭进入房间失败提示
		live_sdk_liveroom.setCloseLoginRoomSucceedToast(true); // 是否关闭进入语音房间成功提示
		live_sdk_liveroom.setZOrderMediaOverlay(true); // 设置此接口 "直播室视频" 将显示在上层

		live_sdk_liveroom.setCanChangeRoom(true);// 是否允许切换房间

		// The game id is passed to the room as a string.
		live_sdk_liveroom.setConsumeExt(String.valueOf(AppConfig.gameId)); // 游戏id

		/* 进入房间操作 设置房间号 设备尺寸 */
		live_sdk_liveroom.setParams(roomId, layout_other_content, display);

		/* 显示默认房间 */
		live_sdk_liveroom.showRoomView();

		// Entering full screen hides the other content and leaving shows it again. A recharge
		// click is forwarded to native code as event 115 with a single-space payload.
		live_sdk_liveroom.setOnVideoStateListener(new OnVideoStateListener() {

			@Override
			public void onCloseFullScreen() {
				layout_other_content.setVisibility(View.VISIBLE);
			}

			@Override
			public void onOpenFullScreen() {
				layout_other_content.setVisibility(View.GONE);
			}

			@Override
			public void onClickRecharge() { // 用户充值点击事件回调接口
				LannoRiaPlatformJNI.onEvent(115, " ");
			}

		});

		/* 注册广播监听屏幕开关 */
		// Registered on the first room entry only, and unregistered in onDestroy.
		if (mScreenReceiver == null) {
			mScreenReceiver = new FenberixScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(mScreenReceiver, filter);
		}

	}

	/**
	 * 刷新直播界面布局
	 */
	public static void refreshRoom() {
		// Re-shows the room in the view last stored by initRoomViews.
		live_sdk_liveroom.showRoomView();
	}

	public void exitRoom() {
		// Clears the children, hides the room, sets the audio/video state to true as onPause does,
		// then destroys the room view. The screen receiver stays registered until onDestroy.
		live_sdk_liveroom.removeAllViews();
		live_sdk_liveroom.setVisibility(View.GONE);
		live_sdk_liveroom.setAudioAndVideoState(true);
		live_sdk_liveroom.destoryRoomView();
	}

	private void initPlatform() {
		platform.init(context, new ZenCallback() {
			@Override
			public void onFinished(int code, String data) {
				// Only 1011 is acted on; any other code leaves the platform uninitialized and
				// skips login.
				switch (code) {
				case 1011:
					// 初始化完成
					// 广告进入
					AdHelper.bonusAdEntry();
					// 如果支持切换
					if (getLobbyEnableCofig() && AppConfig.lobbyEnable) {
						// groupData避免加载两次
						if (groupData == null)
							new DownloadXmlTask().execute(AppConfig.lobbyXmlUrl + "?" + (Math.random() * 10000) + System.currentTimeMillis());
					}
					login();
					// The host game checks for a full APK update, and any other game checks for a
					// delta.
					if (app.getGameId() == app.getAppId()) {
						new UpdateHelper(context).checkUpdateApk(false);
					} else {
						new UpdateHelper(context).checkUpdateDelta(false);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the GL surface view when it exists, so the game handles it instead of the
		// activity.
		if ((mGLSurfaceView != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			return mGLSurfaceView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected static final int PROCESS_BASIC = 0;
	protected static final int PROCESS_ANOTHER = 1;

	private void initLobbyData() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Codes 1 to 6 arrive through the handler given to LannoRiaPlatformJNI below.
				switch (msg.what) {
				case 1:
					showSlidingMenu();
					break;
				case 2:
					// 禁止滑动打开菜单
					mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
					break;
				case 3:
					if (SlidingLobby.isLobbyEnable()) {
						// 允许从边缘滑动打开菜单
						mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
					}
					break;
				case 4: // 退出游戏
					exitGame();
					break;
				case 5: // 进入语音房间场景(或者进入其他房间)
					loginRoom();
					break;
				case 6: // 退出语音房间场景
					exitRoom();
					break;
				default:
					break;
				}
				// Returning false lets Handler.handleMessage run too; the plain Handler built here
				// does nothing there.
				return false;
			}
		});
		platform = LannoRiaPlatform.getInstance();
		platform.setContext(context);
		lobby = new SlidingLobby(context);
		lobby.setLobbyCallBack(GameActivity.this);
		UILApplication.getInstance().initImageLoader(getApplicationContext());
		LannoRiaPlatformJNI.setContext(context);
		// From here native code can post codes 1 to 6 to this activity.
		LannoRiaPlatformJNI.setHandler(handler);
		// 从Intent取出数据
		if (getIntent() != null) {
			// Group data comes only from a previous game activity. When it is present, the lobby
			// is enabled and filled at once, and initPlatform skips the download.
			groupData = getIntent().getParcelableArrayListExtra(GROUP_DATA);
		}
		// 有数据时启用大厅
		if (groupData != null) {
			SlidingLobby.setLobbyEnable(true);
			setSlidingLobby(groupData);
		}
		setSlidingMenu();

		// 游戏界面保持屏幕常亮
		PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// Created unacquired; onResume acquires it and onPause releases it, so the screen stays on
		// only while the game is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lobby.unregisterDownloadReceiver(GameActivity.this);
		if (mScreenReceiver != null)
			unregisterReceiver(mScreenReceiver);
		platform.onDestroy();
		// Ends the process after the other cleanup, so it comes last.
		Cocos2dxHelper.terminateProcess();
	}

	/**
	 * Reads the asset on each call. A missing file or key makes parseBoolean receive null and
	 * return false.
	 */
	public boolean getLobbyEnableCofig() {
		Properties p = new Properties();
		try {
			InputStream in = getAssets().open("build_game.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Boolean.parseBoolean(p.getProperty("lobby_enable"));
	}

	/**
	 * Enables edge swipe, shows the side button and schedules the dialog when the lobby is on;
	 * otherwise it disables swiping and hides the button.
	 */
	protected void checkEnableLobby() {
		if (SlidingLobby.isLobbyEnable()) {
			// 允许从边缘滑动打开菜单
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
			lobby.getSideBtn().setVisibility(View.VISIBLE);
			// Each call posts another dialog init 6000 ms later; dialogHandler is created in onCreate
			// before this can run.
			dialogHandler.postDelayed(initDialogRunnable, 6000);
		} else {
			// 禁止滑动打开菜单
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			lobby.getSideBtn().setVisibility(View.GONE);
		}
	}

	private void setSlidingMenu() {
		mMenuDrawer.setMenuView(lobby);
	}

	// 设置GroupData
	private void setSlidingLobby(ArrayList<SlidingXmlParser.Entry> groupData) {
		lobby.setSlidingMenu(groupData);
	}

	/**
	 * Parses the lobby XML off the main thread. On an IO or XML error it logs and returns null,
	 * and onPostExecute then leaves the menu unchanged.
	 */
	public class DownloadXmlTask extends AsyncTask<String, Void, ArrayList<SlidingXmlParser.Entry>> {
		private static final String TAG = "DownloadXmlTask";

		@Override
		protected ArrayList<SlidingXmlParser.Entry> doInBackground(String... urls) {
			try {
				return new SlidingXmlParser().parse(urls[0]);
			} catch (IOException e) {
				Log.e(TAG, context.getResources().getString(com.lannoria.slidingfragment.R.string.connection_error));
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.e(TAG, context.getResources().getString(com.lannoria.slidingfragment.R.string.xml_error));
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<SlidingXmlParser.Entry> result) {
			// Runs on the main thread, so the menu and touch mode can be updated directly.
			if (result != null) {
				setSlidingLobby(result);
				checkEnableLobby();
			}
		}
	}

	private long exitTime = 0;

	/**
	 * When showRecommend returns true, nothing else happens. Otherwise two presses within 2000 ms
	 * finish the activity. Since exitTime starts at 0, the first press always opens the menu and
	 * shows the toast. Example: a first press at t sets exitTime to t; a press at t + 1500
	 * finishes, but one at t + 2500 shows the toast again.
	 */
	public void exitGame() {
		if (!lobby.showRecommend()) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
				showSlidingMenu();
				BaseHelper.showToast(com.lannoria.plugin.R.string.exit_key);
			} else {
				finish();
			}
		}
	}

	PowerManager.WakeLock wakeLock;

	@Override
	protected void onResume() {
		super.onResume();
		// Set to false on resume and to true on pause, matching the activity's visibility.
		live_sdk_liveroom.setAudioAndVideoState(false);
		// The drawer is redrawn 388 ms after resume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMenuDrawer.invalidate();
			}
		}, 388);
		wakeLock.acquire();
		platform.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		live_sdk_liveroom.setAudioAndVideoState(true);
		wakeLock.release();
		platform.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		platform.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		platform.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(requestCode, resultCode, data);
	}

	public void showSlidingMenu() {
		// Opens only when the menu is closed and the lobby is enabled.
		if (!mMenuDrawer.isMenuVisible() && SlidingLobby.isLobbyEnable()) {
			mMenuDrawer.openMenu();
		}
	}

	@Override
	public void slidingFinish() {
		if (!mMenuDrawer.isMenuVisible()) {
			showSlidingMenu();
		}
	}

	protected static final int REQUEST_CODE = 100;
	protected static final int RESULT_CODE = 101;

	@Override
	public void startGameActivity(List<SlidingXmlParser.Entry> groupData, SlidingItem item) {
		try {
			startGameActivity2(groupData, item);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startGameActivity2(List<SlidingXmlParser.Entry> groupData, SlidingItem item) throws ClassNotFoundException {
		Intent intent = null;
		if (mPid == PROCESS_BASIC) {
			intent = new Intent(context, Class.forName("com.lannoria.basic.GameActivity1"));
		} else if (mPid == PROCESS_ANOTHER) {
			intent = new Intent(context, Class.forName("com.lannoria.basic.GameActivity"));
		}
		// The list must be an ArrayList at runtime, or the cast throws and startGameActivity
		// catches it.
		intent.putParcelableArrayListExtra(GROUP_DATA, (ArrayList<SlidingXmlParser.Entry>) groupData);
		intent.putExtra(GAME_INFO, item);
		// 切换到别的游戏时，需要带上用户的信息
		JSONObject loginJson = ZenUserInfo.getInstance().getUserInfo();
		if (loginJson != null) {
			intent.putExtra(LOGIN_INFO, loginJson.toString());
		}
		startActivity(intent);
		// Finishes this activity so only the newly started game activity remains.
		finish();
	}
}

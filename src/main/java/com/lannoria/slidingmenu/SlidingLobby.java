/*
 * A scrolling side-menu view that shows parsed lobby groups as rows and starts a game when a row
 * is tapped. If a game's assets.zip is already in its folder, the callback starts the game at
 * once. Otherwise the archive and the library are both queued with DownloadManager, and a receiver
 * waits for both completion broadcasts, copies the files into the update slots, records the
 * version and then starts the game. It also builds a recommendation dialog, shown at most once,
 * from the first game of the first group.
 */
package com.lannoria.slidingmenu;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannoria.framework.control.GameLauncher;
import com.lannoria.framework.control.PathManager;
import com.lannoria.framework.util.GamePrefsUtils;
import com.lannoria.platform.util.BaseHelper;
import com.lannoria.slidingfragment.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * 侧滑大厅：按分组列出游戏，点击切换游戏；设备上没有的游戏先下载
 */
public class SlidingLobby extends ScrollView {

	public interface LobbyCallBack {
		public void startGameActivity(List<SlidingXmlParser.Entry> groupData, SlidingItem item);

		public void slidingFinish();
	}

	/**
	 * Static, so every lobby in the process shares it; setSlidingMenu turns it on.
	 */
	private static boolean lobbyEnable = false;

	private LobbyCallBack callBack;
	private ArrayList<SlidingXmlParser.Entry> groupData;
	private LinearLayout list;
	private Button sideBtn;
	private AlertDialog recommendDialog;
	/**
	 * Guards showRecommend so the dialog appears at most once per lobby instance.
	 */
	private boolean recommendShown = false;

	// 下载中的游戏
	private SlidingItem downloadItem;
	/**
	 * -1 means nothing is pending; the receiver resets each id to -1 as its file completes.
	 */
	private long assetsDownloadId = -1;
	private long libDownloadId = -1;
	private BroadcastReceiver downloadReceiver;

	public SlidingLobby(Context context) {
		super(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
	}

	public static boolean isLobbyEnable() {
		return lobbyEnable;
	}

	public static void setLobbyEnable(boolean enable) {
		lobbyEnable = enable;
	}

	public void setLobbyCallBack(LobbyCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Clears and rebuilds the list each time, so calling it again replaces the rows rather than
	 * adding to them.
	 */
	public void setSlidingMenu(ArrayList<SlidingXmlParser.Entry> groupData) {
		this.groupData = groupData;
		lobbyEnable = true;
		list.removeAllViews();
		// Example: at a density of 2.0 the icons are 96 by 96 pixels.
		int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
		for (SlidingXmlParser.Entry entry : groupData) {
			TextView title = new TextView(getContext());
			title.setText(entry.title);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			list.addView(title);
			// item is final, so each row's listener starts its own game.
			for (final SlidingItem item : entry.items) {
				LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView icon = new ImageView(getContext());
				row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
				// The image loader must already be initialised, as UILApplication.initImageLoader
				// does, before rows are built.
				ImageLoader.getInstance().displayImage(item.icon, icon);
				TextView name = new TextView(getContext());
				name.setText(item.name);
				row.addView(name);
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startGame(item);
					}
				});
				list.addView(row);
			}
		}
	}

	public void insertSideBarButton(FrameLayout frameLayout, final MenuDrawer menuDrawer) {
		sideBtn = new Button(getContext());
		sideBtn.setText(R.string.lobby_side);
		sideBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDrawer.toggleMenu();
			}
		});
		// Placed at the left edge and centred vertically, on top of whatever the frame already
		// holds.
		frameLayout.addView(sideBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public Button getSideBtn() {
		return sideBtn;
	}

	/**
	 * 退出时推荐的游戏：第一个游戏，或打开大厅看更多
	 */
	public void initDialog() {
		// With no groups, or an empty first group, no dialog is built and showRecommend later
		// returns false.
		if (groupData == null || groupData.isEmpty() || groupData.get(0).items.isEmpty()) {
			return;
		}
		final SlidingItem item = groupData.get(0).items.get(0);
		recommendDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.lobby_recommend).setMessage(item.name)
				.setPositiveButton(R.string.lobby_play, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startGame(item);
					}
				}).setNegativeButton(R.string.lobby_more, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The second button passes control to the callback instead of starting a
						// game.
						callBack.slidingFinish();
					}
				}).create();
	}

	/**
	 * 推荐框只显示一次，显示了返回 true
	 */
	public boolean showRecommend() {
		if (recommendDialog == null || recommendShown) {
			return false;
		}
		recommendShown = true;
		recommendDialog.show();
		return true;
	}

	private void startGame(SlidingItem item) {
		// The game's assets.zip being present is the only test for an installed game; the library
		// file is not checked here.
		if (PathManager.getInstance().getGameAssets(item.gameId).exists()) {
			callBack.startGameActivity(groupData, item);
			return;
		}
		// 游戏资源不在设备上，先下载资源包和库
		DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		// Only one pending download is tracked: starting another game overwrites downloadItem and
		// both ids, so broadcasts for the earlier pair no longer match.
		downloadItem = item;
		// Example: game 7 at version 104 downloads to 7_104_assets.zip and 7_104_libgame.so in the
		// external files dir.
		assetsDownloadId = dm.enqueue(downloadRequest(item.assets, getDownloadFile(item, "assets.zip")));
		libDownloadId = dm.enqueue(downloadRequest(item.lib, getDownloadFile(item, "libgame.so")));
		// The receiver is registered once and reused for later downloads; the owner removes it
		// through unregisterDownloadReceiver.
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	private File getDownloadFile(SlidingItem item, String name) {
		return new File(getContext().getExternalFilesDir(null), item.gameId + "_" + item.version + "_" + name);
	}

	private DownloadManager.Request downloadRequest(String url, File file) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		// downloadItem must be set before the requests are built, because the title is read from
		// it.
		request.setTitle(downloadItem.name);
		return request;
	}

	public void unregisterDownloadReceiver(Context context) {
		if (downloadReceiver != null) {
			// Clearing the field lets a later download register a new receiver.
			context.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads match neither id, fall through, and are stopped by
			// the check below while either id is still set.
			if (id == assetsDownloadId) {
				assetsDownloadId = -1;
			} else if (id == libDownloadId) {
				libDownloadId = -1;
			}
			// Goes on only when both files have finished, in either order; for example, if the
			// library finishes first, assetsDownloadId is still set and this returns until the
			// archive's broadcast arrives.
			if (downloadItem == null || assetsDownloadId != -1 || libDownloadId != -1) {
				return;
			}
			// 两个文件都下载完成：放入更新位置，下次启动该游戏时使用
			SlidingItem item = downloadItem;
			// downloadItem is cleared before copying, so a further broadcast cannot run this block
			// again.
			downloadItem = null;
			PathManager pm = PathManager.getInstance();
			try {
				// Copies from the download names into PathManager's versioned update archive and
				// library, the same slots UpdateHelper fills.
				BaseHelper.copyToFile(new FileInputStream(getDownloadFile(item, "assets.zip")), pm.getAssetsUpdate(item.gameId, item.version));
				BaseHelper.copyToFile(new FileInputStream(getDownloadFile(item, "libgame.so")), pm.getGameLib(item.gameId, item.version));
			} catch (IOException e) {
				e.printStackTrace();
				// If a copy fails, the version is not recorded and the game is not started.
				return;
			}
			// Records the version under the key UpdateHelper also uses, so the next start picks up
			// these files.
			GamePrefsUtils.getInstance().putInt(item.gameId + GameLauncher.VERSION_NAME, item.version);
			callBack.startGameActivity(groupData, item);
		}
	}
}

package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lannoria.ttadouniu.p365you.R;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Stand-in for the customised Cocos2d-x engine activity; the engine and its renderer are not
 * rebuilt. It makes the side menu drawer and the voice room view, and init() lays out the game's
 * frame (a placeholder GL view with the room above it) as the drawer's content.
 */
public class Cocos2dxActivity extends Activity {
	protected MenuDrawer mMenuDrawer;
	protected View room;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this);
		room = getLayoutInflater().inflate(R.layout.room, null);
	}

	public FrameLayout init() {
		FrameLayout frame = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		frame.addView(mGLSurfaceView);
		frame.addView(room);
		mMenuDrawer.setContentView(frame);
		return frame;
	}
}

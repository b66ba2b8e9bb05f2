package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.lannoria.platform.LannoRiaPlatformJNI;

/**
 * Stand-in for the Cocos2d-x GL view; nothing is rendered. The back key goes to the game, which
 * answers as the real one does: it asks the platform to exit (code 4).
 */
public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LannoRiaPlatformJNI.sendMessage(4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Runs GameActivity's creation unchanged, then sets mPid to PROCESS_ANOTHER once the parent's
 * onCreate has returned.
 */
package com.lannoria.basic;

import android.os.Bundle;

/**
 * 运行在另一个进程中的游戏界面，从大厅切换游戏时与 GameActivity 交替使用
 */
public class GameActivity1 extends GameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPid = PROCESS_ANOTHER;
	}
}

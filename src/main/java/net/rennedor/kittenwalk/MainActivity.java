/*
 * Activity hosting the game. It sets the shared handler in SaveData, shows a GameView and creates
 * one PurchaseManager kept in SaveData, which it disposes on destroy. Activity results go to that
 * manager first, the back key becomes toggle input, and pause/resume are forwarded to the view.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class MainActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the manager handles the result, super is skipped; a null manager, as after
		// onDestroy, falls through to the default handling.
		if (SaveData.party != null && SaveData.party.handleActivityResult(requestCode, resultCode, data)) return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スレッド通信用ハンドラ
		SaveData.handler = new Handler();

		// 画面作成
		gameView = new GameView(this);
		setContentView(gameView);

		// 課金管理の実体生成
		if (SaveData.party == null) SaveData.party = new PurchaseManager(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// 課金管理の解放
		if (SaveData.party != null) {
			SaveData.party.dispose();
			// Clearing the static reference makes the next onCreate build a new manager instead of
			// reusing a disposed one.
			SaveData.party = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * キーを押したときの処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back-key down and up both return true, which consumes the event so the default back
		// action never runs; down records true and up records false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputBuffer.addToggle(true);
		} else {
			// 戻るキー以外はデフォルトの処理を行う
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 
	 * キーを離したときの処理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputBuffer.addToggle(false);
		} else {
			// 戻るキー以外はデフォルトの処理を行う
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * 
	 * Pauseのときの処理
	 */
	@Override
	protected void onPause() {
		gameView.onPause();
		super.onPause();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gameView.onResume();
	}

	private GameView gameView;
}

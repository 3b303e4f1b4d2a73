/*
 * A Runnable that shows a long toast saying saved user data could not be restored; loadGame posts
 * it through SaveData.handler.
 */
package net.rennedor.kittenwalk;

import android.content.Context;
import android.widget.Toast;

/**
 * ゲームデータロード失敗時のToast表示クラス
 */
class LoadFailToast implements Runnable {
	
	private final Context context;
	
	LoadFailToast(Context c) {
		context = c;
	}
	
	@Override
	public void run() {
		Toast.makeText(context, "ユーザデータの復元に失敗しました。データが破損しています。", Toast.LENGTH_LONG).show();
	}
}

/*
 * A Runnable that shows a long toast saying saving user data failed; saveGame posts it when the
 * file cannot be opened.
 */
package net.rennedor.kittenwalk;

import android.content.Context;
import android.widget.Toast;

/**
 * ゲームデータセーブ失敗時のToast表示クラス
 */
class SaveFailToast implements Runnable {
	
	private final Context context;
	
	SaveFailToast(Context c) {
		context = c;
	}
	
	@Override
	public void run() {
		Toast.makeText(context, "ユーザデータの保存に失敗しました。内部エラーです。", Toast.LENGTH_LONG).show();
	}
}

/*
 * A Runnable that shows a long toast saying saving failed and asking the user to check free
 * storage; saveGame posts it for other exceptions.
 */
package net.rennedor.kittenwalk;

import android.content.Context;
import android.widget.Toast;

/**
 * ゲームデータセーブ失敗時のToast表示クラス
 */
class SaveFullToast implements Runnable {
	
	private final Context context;
	
	SaveFullToast(Context c) {
		context = c;
	}
	
	@Override
	public void run() {
		Toast.makeText(context, "ユーザデータの保存に失敗しました。本体の空き容量をチェックしてください。", Toast.LENGTH_LONG).show();
	}
}
